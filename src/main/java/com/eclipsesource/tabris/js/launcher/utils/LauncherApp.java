package com.eclipsesource.tabris.js.launcher.utils;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * The application of the launcher. It owns the one HTTP client that the launcher's downloads share.
 */
public class LauncherApp extends Application {

  /**
   * Static, so one client serves the whole process.
   */
  private static OkHttpClient okHttpClient;

  /**
   * Created on first use; synchronized because the download service calls it from its worker
   * thread.
   */
  public static synchronized OkHttpClient getOkHttpClient() {
    if (okHttpClient == null) {
      okHttpClient = new OkHttpClient();
    }
    return okHttpClient;
  }
}
