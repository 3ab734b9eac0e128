package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.Activity;
import android.view.View;

/**
 * The status bar as a native object.
 */
public class StatusBar extends SystemBar {

  public StatusBar( Activity activity ) {
    // The hiding flag plus the layout flag that lets content extend beneath the bar.
    super( activity, View.SYSTEM_UI_FLAG_FULLSCREEN, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
  }
}
