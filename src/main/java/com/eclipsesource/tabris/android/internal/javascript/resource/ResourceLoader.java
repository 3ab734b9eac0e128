package com.eclipsesource.tabris.android.internal.javascript.resource;

import android.net.Uri;
import android.os.Looper;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.http.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Loads a resource of the app and adapts its bytes. A location without a scheme is resolved by the
 * URI builder (app data, assets, then the app's base URI); "file:///android_asset/" locations are
 * read from the assets, other "file" locations from disk and "http(s)" locations from the network,
 * with an HTTP client of the app's current settings. Loading blocks the caller; a resource that can
 * not be read throws.
 */
public class ResourceLoader<T> {

  private static final String SCHEME_FILE = "file";
  private static final String SCHEME_HTTP = "http";
  private static final String SCHEME_HTTPS = "https";
  private static final String ANDROID_ASSET_PATH = "/android_asset/";

  private final TabrisActivity activity;
  private final IAbsoluteUriBuilder uriBuilder;
  private final ResourceTypeAdapter<T> adapter;

  public ResourceLoader(TabrisActivity activity, IAbsoluteUriBuilder uriBuilder, ResourceTypeAdapter<T> adapter) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    // Not checked for null; it is used only for locations without a scheme.
    this.uriBuilder = uriBuilder;
    this.adapter = ParamCheck.notNull(adapter, ResourceTypeAdapter.class);
  }

  public T load(String location) {
    ParamCheck.notNull(location, "location");
    Uri uri = resolve(location);
    try {
      return adapter.adapt(read(uri));
    } catch (IOException exception) {
      // Rethrown unchecked so load declares no exception; the message names the resolved URI, not
      // the location as given.
      throw new RuntimeException("Could not load " + uri + ": " + exception.getMessage(), exception);
    }
  }

  private Uri resolve(String location) {
    Uri uri = Uri.parse(location);
    if (uri.getScheme() == null) {
      uri = uriBuilder.build(location);
    }
    return uri;
  }

  private byte[] read(Uri uri) throws IOException {
    String scheme = uri.getScheme();
    if (SCHEME_FILE.equals(scheme)) {
      String path = uri.getPath();
      if (path.startsWith(ANDROID_ASSET_PATH)) {
        return readFully(activity.getAssets().open(path.substring(ANDROID_ASSET_PATH.length())));
      }
      // Okio closes this stream when readFully's source is closed.
      return readFully(new FileInputStream(path));
    } else if (SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme)) {
      return readHttp(uri.toString());
    }
    // Any other scheme, e.g. "content" or "data", fails here, also when the URI builder produced
    // it.
    throw new IOException("Unsupported location");
  }

  private byte[] readFully(InputStream inputStream) throws IOException {
    try (BufferedSource source = Okio.buffer(Okio.source(inputStream))) {
      return source.readByteArray();
    }
  }

  /**
   * Android does not allow network access on the UI thread, so there the download runs on a
   * thread of its own while the caller waits for it.
   */
  private byte[] readHttp(final String url) throws IOException {
    // Off the UI thread the download runs directly on the caller's thread.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      return download(url);
    }
    FutureTask<byte[]> task = new FutureTask<>(() -> download(url));
    new Thread(task, "ResourceLoader").start();
    try {
      // The UI thread is blocked until the download ends; only the HTTP client's own timeouts
      // limit the wait.
      return task.get();
    } catch (InterruptedException exception) {
      throw new IOException("Interrupted", exception);
    } catch (ExecutionException exception) {
      Throwable cause = exception.getCause();
      if (cause instanceof IOException) {
        throw (IOException) cause;
      }
      // Unchecked causes are wrapped, so callers only see IOException or RuntimeException.
      throw new RuntimeException(cause);
    }
  }

  private byte[] download(String url) throws IOException {
    // FORCE_NETWORK skips the HTTP cache, so a resource changed on the server is loaded anew.
    Request request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
    try (Response response = OkHttpClientFactory.createClient(activity).newCall(request).execute()) {
      ResponseBody body = response.body();
      if (!response.isSuccessful() || body == null) {
        throw new IOException("HTTP status " + response.code());
      }
      return body.bytes();
    }
  }

}
