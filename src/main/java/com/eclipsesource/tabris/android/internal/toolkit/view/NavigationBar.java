package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.Activity;
import android.view.View;

/**
 * The navigation bar as a native object. It holds the system UI visibility flags for its
 * "displayMode" and applies them to the window's decor view; SystemUIChangeListener applies them
 * again when the system changes the flags.
 */
public class NavigationBar {

  public static final String DISPLAY_MODE_DEFAULT = "default";
  public static final String DISPLAY_MODE_FLOAT = "float";
  public static final String DISPLAY_MODE_HIDE = "hide";

  private static final int FLAGS_FLOAT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
  private static final int FLAGS_HIDE = FLAGS_FLOAT
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
  private static final int OWN_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

  private final Activity activity;
  private String displayMode;
  private int systemUiVisibility;

  public NavigationBar( Activity activity ) {
    this.activity = activity;
    this.displayMode = DISPLAY_MODE_DEFAULT;
  }

  /**
   * "hide" hides the navigation bar, "float" lays the content out below it; any other value, such
   * as "default", shows it beside the content.
   */
  public void setDisplayMode( String displayMode ) {
    this.displayMode = displayMode;
    if( DISPLAY_MODE_HIDE.equals( displayMode ) ) {
      systemUiVisibility = FLAGS_HIDE;
    } else if( DISPLAY_MODE_FLOAT.equals( displayMode ) ) {
      systemUiVisibility = FLAGS_FLOAT;
    } else {
      systemUiVisibility = 0;
    }
    View decorView = activity.getWindow().getDecorView();
    // Only the flags of this bar are replaced, so those of the status bar stay; the shared stable
    // and sticky flags do nothing without them.
    int otherFlags = decorView.getSystemUiVisibility() & ~OWN_FLAGS;
    decorView.setSystemUiVisibility( otherFlags | systemUiVisibility );
  }

  public String getDisplayMode() {
    return displayMode;
  }

  public int getSystemUiVisibility() {
    return systemUiVisibility;
  }
}
