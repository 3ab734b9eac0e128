package com.eclipsesource.tabris.android.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The runtime's own preferences file, shared by the developer console and the restart key.
 */
public class Preferences {

  /**
   * Renaming this starts an empty file; values stored under the old name are no longer read.
   */
  private static final String PREFERENCES_NAME = "com.eclipsesource.tabris.android.preferences";

  /**
   * Default of "tabris_android_recent_urls" (a comma separated list of URL-encoded URLs): there are
   * no recent URLs until the developer console stores one.
   */
  public static final String PREF_RECENT_URLS_DEFAULT = null;

  private Preferences() {
    // prevent instantiation
  }

  public static SharedPreferences getPreferences(Context context) {
    // MODE_PRIVATE: only this app can read and write the file.
    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }
}
