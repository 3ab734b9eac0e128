package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.support.annotation.Nullable;

import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.util.PersistentCookieStore;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cookies of the app's HTTP requests. The store is the persistent one the HTTP client uses,
 * so cookies set here are sent with requests and cookies received by requests can be read here.
 */
public class HttpRequestCookieStore {

  private static final String HEADER_SET_COOKIE = "Set-Cookie";

  private final PersistentCookieStore cookieStore;

  public HttpRequestCookieStore( PersistentCookieStore cookieStore ) {
    this.cookieStore = ParamCheck.notNull( cookieStore, PersistentCookieStore.class );
  }

  /**
   * The cookies stored for the url, each as {name, value, domain, path, secure}.
   */
  public List<Map<String, Object>> getCookies( String url ) {
    List<Map<String, Object>> result = new ArrayList<>();
    // URI.create throws IllegalArgumentException for a malformed url.
    for( HttpCookie cookie : cookieStore.get( URI.create( url ) ) ) {
      Map<String, Object> entry = new HashMap<>();
      entry.put( "name", cookie.getName() );
      entry.put( "value", cookie.getValue() );
      entry.put( "domain", cookie.getDomain() );
      entry.put( "path", cookie.getPath() );
      // A boolean, unlike the other entries, which are strings and may be null.
      entry.put( "secure", cookie.getSecure() );
      result.add( entry );
    }
    return result;
  }

  /**
   * The cookie is a Set-Cookie header value. It is stored as if the url had answered with it, so
   * a missing domain or path is filled in as for a received cookie. A null cookie sets nothing.
   */
  public void setCookie( String url, @Nullable String cookie ) {
    if( cookie != null ) {
      // A throwaway manager over the shared store. ACCEPT_ALL keeps the cookie even when its
      // domain does not match the url's host.
      CookieManager cookieManager = new CookieManager( cookieStore, CookiePolicy.ACCEPT_ALL );
      // CookieManager reads cookies only from Set-Cookie style headers, so the name has to match.
      Map<String, List<String>> headers = Collections.singletonMap( HEADER_SET_COOKIE,
                                                                    Collections.singletonList( cookie ) );
      try {
        cookieManager.put( URI.create( url ), headers );
      } catch( IOException exception ) {
        // The checked exception is rethrown unchecked, so callers need not declare it.
        throw new IllegalStateException( "Could not set cookie for " + url, exception );
      }
    }
  }
}
