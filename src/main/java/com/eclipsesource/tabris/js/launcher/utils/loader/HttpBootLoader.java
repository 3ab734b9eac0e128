/*
 * Fetches boot files relative to the request URL with the shared OkHttp client, sending the user
 * agent and the request's own headers. A failed or unsuccessful download returns null, so the base
 * class moves on to the next candidate. A cleartext URL blocked by the platform policy throws
 * instead, which aborts the whole load.
 */
package com.eclipsesource.tabris.js.launcher.utils.loader;

import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.eclipsesource.tabris.js.launcher.utils.LauncherApp;
import com.eclipsesource.tabris.js.launcher.utils.LoadRequest;

import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class HttpBootLoader extends AbstractBootLoader {

  private final Uri baseUri;
  private final String userAgent;
  private final OkHttpClient httpClient;
  private final LoadRequest loadRequest;

  HttpBootLoader(LoadRequest loadRequest, String userAgent) {
    this.loadRequest = loadRequest;
    this.userAgent = userAgent;
    this.baseUri = Uri.parse(loadRequest.getUrl());
    this.httpClient = LauncherApp.getOkHttpClient();
  }

  @Override
  protected String loadFile(String file) {
    String fileUrl = getFileUrl(file);
    // Checked before sending so the caller gets an explanatory message instead of a failure
    // swallowed as null.
    if (isHttpCallBlockedByAndroid(fileUrl)) {
      throw new RuntimeException("Could not load " + fileUrl
          + ". No CLEARTEXT http traffic allowed for Android 6 and above without a valid a security policy.");
    }
    return loadFromUrl(fileUrl);
  }

  @SuppressWarnings("deprecation")
  private boolean isHttpCallBlockedByAndroid(String fileUrl) {
    boolean androidAboveOrEqual6 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    boolean isHttpUrl = fileUrl.startsWith("http://");
    return androidAboveOrEqual6 && isHttpUrl && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
  }

  private String loadFromUrl(String fileUrl) {
    Request.Builder requestBuilder = new Request.Builder().url(fileUrl).header("User-Agent", userAgent);
    appendHeader(requestBuilder);
    ResponseBody responseBody = null;
    try {
      Call call = httpClient.newCall(requestBuilder.build());
      Response response = call.execute();
      responseBody = response.body();
      // Non-2xx responses, such as a 404 for boot.min.js, return null just like a missing file.
      if (response.isSuccessful() && responseBody != null) {
        return responseBody.string();
      }
    } catch (Exception e) {
      // failed requests yield null
    } finally {
      // Closing in finally releases the body on every path, including after string() has read it.
      if (responseBody != null) {
        responseBody.close();
      }
    }
    return null;
  }

  private void appendHeader(Request.Builder requestBuilder) {
    // Applied after User-Agent; header() replaces any existing value, so a User-Agent entry in the
    // request overrides the default.
    for (Map.Entry<String, String> headerEntry : loadRequest.getHeaders().entrySet()) {
      requestBuilder.header(headerEntry.getKey(), headerEntry.getValue());
    }
  }

  private String getFileUrl(String file) {
    if (!Uri.parse(file).isAbsolute()) {
      return Uri.withAppendedPath(baseUri, file).toString();
    }
    return file;
  }

  @Override
  public String getBaseUri() {
    return baseUri.toString();
  }
}
