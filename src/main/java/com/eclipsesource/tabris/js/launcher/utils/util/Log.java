/*
 * Writes launcher log messages through android.util.Log under the TabrisLauncher tag, either as
 * info or as errors with their throwable.
 */
package com.eclipsesource.tabris.js.launcher.utils.util;

/**
 * Logs the launcher's messages under one tag.
 */
public class Log {

  private static final String TAG = "TabrisLauncher";

  private Log() {
  }

  public static void i(String message) {
    android.util.Log.i(TAG, message);
  }

  public static void e(String message, Throwable throwable) {
    android.util.Log.e(TAG, message, throwable);
  }
}
