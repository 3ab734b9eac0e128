package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cookie store kept in the app's shared preferences, so cookies survive a restart of the app.
 * All instances work on the same preferences file and so see the same cookies. Each cookie is
 * stored with the host it came from: it is returned for that host, and when it names a domain,
 * for every host in that domain. Expired cookies are dropped when they are next read.
 */
public class PersistentCookieStore implements CookieStore {

  private static final String PREFERENCES_NAME = "http_cookie_store";
  /**
   * Static because all instances share one preferences file and must not interleave their edits.
   */
  private static final Object LOCK = new Object();

  private static final String FIELD_HOST = "host";
  private static final String FIELD_NAME = "name";
  private static final String FIELD_VALUE = "value";
  private static final String FIELD_DOMAIN = "domain";
  private static final String FIELD_PATH = "path";
  private static final String FIELD_PORTLIST = "portlist";
  private static final String FIELD_COMMENT = "comment";
  private static final String FIELD_COMMENT_URL = "commentURL";
  private static final String FIELD_SECURE = "secure";
  private static final String FIELD_HTTP_ONLY = "httpOnly";
  private static final String FIELD_DISCARD = "discard";
  private static final String FIELD_VERSION = "version";
  private static final String FIELD_EXPIRY = "expiry";
  /**
   * Stored for cookies with a negative max age, which last only for the session.
   */
  private static final long NO_EXPIRY = -1;

  private final SharedPreferences preferences;

  public PersistentCookieStore(Context context) {
    preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Replaces a stored cookie of the same name, domain and path. A cookie with a max age of 0
   * only removes the stored one.
   */
  @Override
  public void add(URI uri, HttpCookie cookie) {
    synchronized (LOCK) {
      String host = getHost(uri);
      // E.g. cookie "sid" with path "/" and no domain from host example.com gets the key
      // "sid|@example.com|/".
      String key = createKey(host, cookie);
      SharedPreferences.Editor editor = preferences.edit();
      // Removing first lets a max age of 0 delete, and both steps go out in one apply.
      editor.remove(key);
      if (cookie.getMaxAge() != 0) {
        editor.putString(key, serialize(host, cookie));
      }
      // apply writes to disk later, but the preferences in memory change at once, so the next read
      // sees the cookie.
      editor.apply();
    }
  }

  @Override
  public List<HttpCookie> get(URI uri) {
    // Empty when the uri has no host; such a host matches only cookies stored with an empty host.
    String host = getHost(uri);
    List<HttpCookie> result = new ArrayList<>();
    synchronized (LOCK) {
      for (StoredCookie stored : readAll()) {
        // A cookie without a domain matches only the host it came from, since domainMatches is
        // false for a null domain.
        if (host.equalsIgnoreCase(stored.host) || HttpCookie.domainMatches(stored.cookie.getDomain(), host)) {
          result.add(stored.cookie);
        }
      }
    }
    return result;
  }

  @Override
  public List<HttpCookie> getCookies() {
    List<HttpCookie> result = new ArrayList<>();
    synchronized (LOCK) {
      for (StoredCookie stored : readAll()) {
        result.add(stored.cookie);
      }
    }
    return result;
  }

  @Override
  public List<URI> getURIs() {
    Set<URI> result = new LinkedHashSet<>();
    synchronized (LOCK) {
      for (StoredCookie stored : readAll()) {
        // Cookies stored from a uri without a host yield no URI; the set keeps each host once, in
        // first-seen order.
        if (!stored.host.isEmpty()) {
          result.add(URI.create("http://" + stored.host));
        }
      }
    }
    return new ArrayList<>(result);
  }

  /**
   * Removes the stored cookie equal to the given one (same name, domain and path); a cookie without
   * a domain is only removed for the host of the uri, when one is given.
   */
  @Override
  public boolean remove(URI uri, HttpCookie cookie) {
    boolean removed = false;
    synchronized (LOCK) {
      SharedPreferences.Editor editor = preferences.edit();
      for (StoredCookie stored : readAll()) {
        // With no uri, or a cookie naming a domain, the stored host is not checked.
        boolean sameHost = uri == null || cookie.getDomain() != null || getHost(uri).equalsIgnoreCase(stored.host);
        if (sameHost && stored.cookie.equals(cookie)) {
          editor.remove(stored.key);
          removed = true;
        }
      }
      editor.apply();
    }
    return removed;
  }

  @Override
  public boolean removeAll() {
    synchronized (LOCK) {
      // Counts every entry, including expired or unreadable ones.
      boolean hadCookies = !preferences.getAll().isEmpty();
      preferences.edit().clear().apply();
      return hadCookies;
    }
  }

  /**
   * Reads every stored cookie and removes the expired ones and any that cannot be read.
   */
  private List<StoredCookie> readAll() {
    List<StoredCookie> result = new ArrayList<>();
    SharedPreferences.Editor editor = preferences.edit();
    boolean changed = false;
    // One timestamp for the whole read, so every cookie is judged against the same moment.
    long now = System.currentTimeMillis();
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      // A value that is not a string cannot be a cookie and is removed like an unreadable one.
      StoredCookie stored = entry.getValue() instanceof String
        ? deserialize(entry.getKey(), (String) entry.getValue(), now)
        : null;
      if (stored == null) {
        editor.remove(entry.getKey());
        changed = true;
      } else {
        result.add(stored);
      }
    }
    // Writes only when something was dropped, so an ordinary read causes no disk write.
    if (changed) {
      editor.apply();
    }
    return result;
  }

  private static String getHost(URI uri) {
    String host = uri.getHost();
    // Lowercased so keys and host matching do not depend on the case of the uri.
    return host == null ? "" : host.toLowerCase();
  }

  /**
   * A cookie is identified by its name, domain and path; without a domain the host stands in for
   * it.
   */
  private static String createKey(String host, HttpCookie cookie) {
    // The "@" keeps host-only keys apart from domain keys: no domain from example.com gives
    // "@example.com", domain "Example.com" gives "example.com".
    String domain = cookie.getDomain() == null ? "@" + host : cookie.getDomain().toLowerCase();
    return cookie.getName() + "|" + domain + "|" + cookie.getPath();
  }

  private static String serialize(String host, HttpCookie cookie) {
    try {
      JSONObject json = new JSONObject();
      json.put(FIELD_HOST, host);
      json.put(FIELD_NAME, cookie.getName());
      json.put(FIELD_VALUE, cookie.getValue());
      json.putOpt(FIELD_DOMAIN, cookie.getDomain());
      json.putOpt(FIELD_PATH, cookie.getPath());
      json.putOpt(FIELD_PORTLIST, cookie.getPortlist());
      json.putOpt(FIELD_COMMENT, cookie.getComment());
      json.putOpt(FIELD_COMMENT_URL, cookie.getCommentURL());
      json.put(FIELD_SECURE, cookie.getSecure());
      json.put(FIELD_HTTP_ONLY, cookie.isHttpOnly());
      json.put(FIELD_DISCARD, cookie.getDiscard());
      json.put(FIELD_VERSION, cookie.getVersion());
      long maxAge = cookie.getMaxAge();
      // Absolute time in milliseconds: a max age of 3600 at now = 1,000,000 gives 4,600,000.
      json.put(FIELD_EXPIRY, maxAge < 0 ? NO_EXPIRY : System.currentTimeMillis() + maxAge * 1000);
      return json.toString();
    } catch (JSONException exception) {
      throw new IllegalStateException("Could not store cookie " + cookie.getName(), exception);
    }
  }

  /**
   * Returns null for an expired or unreadable cookie. The max age is set to the time left until
   * the stored expiry.
   */
  private static StoredCookie deserialize(String key, String value, long now) {
    try {
      JSONObject json = new JSONObject(value);
      long expiry = json.getLong(FIELD_EXPIRY);
      // An expiry equal to now already counts as expired.
      if (expiry != NO_EXPIRY && expiry <= now) {
        return null;
      }
      HttpCookie cookie = new HttpCookie(json.getString(FIELD_NAME), json.getString(FIELD_VALUE));
      // Fields left out on storing because they were null come back as null.
      cookie.setDomain(json.optString(FIELD_DOMAIN, null));
      cookie.setPath(json.optString(FIELD_PATH, null));
      cookie.setPortlist(json.optString(FIELD_PORTLIST, null));
      cookie.setComment(json.optString(FIELD_COMMENT, null));
      cookie.setCommentURL(json.optString(FIELD_COMMENT_URL, null));
      cookie.setSecure(json.getBoolean(FIELD_SECURE));
      cookie.setHttpOnly(json.getBoolean(FIELD_HTTP_ONLY));
      cookie.setDiscard(json.getBoolean(FIELD_DISCARD));
      cookie.setVersion(json.getInt(FIELD_VERSION));
      // Rounds up so a cookie with time left never gets max age 0, which would mean delete: 1500
      // ms left gives 2, 1 ms gives 1.
      cookie.setMaxAge(expiry == NO_EXPIRY ? -1 : (expiry - now + 999) / 1000);
      return new StoredCookie(key, json.getString(FIELD_HOST), cookie);
    } catch (JSONException | IllegalArgumentException exception) {
      return null;
    }
  }

  private static class StoredCookie {
    private final String key;
    private final String host;
    private final HttpCookie cookie;

    private StoredCookie(String key, String host, HttpCookie cookie) {
      this.key = key;
      this.host = host;
      this.cookie = cookie;
    }
  }
}
