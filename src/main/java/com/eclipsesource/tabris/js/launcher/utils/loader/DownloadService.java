/*
 * Runs each intent on the IntentService worker thread. It takes a LoadRequest from the intent,
 * fetches the boot files over HTTP, and reports the outcome as a local broadcast with action
 * ACTION_RESOURCE_LOADING. A success broadcast carries the built JavaScriptApp, and a failure
 * carries only the exception message, so receivers tell them apart by which extra is present.
 */
package com.eclipsesource.tabris.js.launcher.utils.loader;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.js.launcher.utils.LoadRequest;
import com.eclipsesource.tabris.js.launcher.utils.util.Log;

public class DownloadService extends IntentService {

  public static final String ACTION_RESOURCE_LOADING = "com.eclipsesource.tabris.js.RESOURCE_LOADING";
  public static final String EXTRA_JAVA_SCRIPT_APP = "javaScriptApp";
  public static final String EXTRA_ERROR_MESSAGE = "message";
  public static final String EXTRA_LOAD_REQUEST = "loadRequest";

  public DownloadService() {
    super(DownloadService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    LoadRequest loadRequest = intent.getParcelableExtra(EXTRA_LOAD_REQUEST);
    // Intents without a request or with an empty URL are ignored, and no broadcast is sent for
    // them.
    if (loadRequest != null && loadRequest.getUrl() != null && !loadRequest.getUrl().isEmpty()) {
      Log.i("Connecting to app at " + loadRequest.getUrl());
      try {
        JavaScriptApp javaScriptApp = downloadJavaScriptApp(loadRequest);
        handleSuccess(javaScriptApp);
      } catch (Exception e) {
        handleFailure(e);
      }
    }
  }

  private JavaScriptApp downloadJavaScriptApp(LoadRequest loadRequest) {
    String userAgent = HttpUtil.getUserAgent(getApplicationContext());
    HttpBootLoader bootLoader = new HttpBootLoader(loadRequest, userAgent);
    // The app takes the loader's base URI so relative paths resolve against the server URL; load()
    // throws when no boot script is found, which ends up in handleFailure.
    JavaScriptApp javaScriptApp = new JavaScriptApp(bootLoader.getBaseUri());
    javaScriptApp.addFiles(bootLoader.load());
    javaScriptApp.setLocalResourceRootUris(loadRequest.getLocalResourceRootUris());
    return javaScriptApp;
  }

  private void handleSuccess(JavaScriptApp javaScriptApp) {
    Intent localIntent = new Intent(ACTION_RESOURCE_LOADING);
    localIntent.putExtra(EXTRA_JAVA_SCRIPT_APP, javaScriptApp);
    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
  }

  private void handleFailure(Exception e) {
    Log.e("Could not load java script files", e);
    Intent localIntent = new Intent(ACTION_RESOURCE_LOADING);
    // getMessage may return null, but the extra is still added, and its presence is what receivers
    // check.
    localIntent.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
  }
}
