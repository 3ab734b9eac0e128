package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.Activity;
import android.view.View;

/**
 * The navigation bar as a native object.
 */
public class NavigationBar extends SystemBar {

  public NavigationBar( Activity activity ) {
    // The hiding flag plus the layout flag that lets content extend beneath the bar.
    super( activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
  }
}
