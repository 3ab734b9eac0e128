package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.Activity;
import android.view.View;

/**
 * A system bar as a native object. It holds the system UI visibility flags for its "displayMode"
 * and applies them to the window's decor view; SystemUIChangeListener applies them again when the
 * system changes the flags.
 */
public abstract class SystemBar {

  public static final String DISPLAY_MODE_DEFAULT = "default";
  public static final String DISPLAY_MODE_FLOAT = "float";
  public static final String DISPLAY_MODE_HIDE = "hide";

  private final Activity activity;
  private final int flagsFloat;
  private final int flagsHide;
  private final int ownFlags;
  private String displayMode;
  private int systemUiVisibility;

  /**
   * hideFlag hides the bar, layoutFlag lays the content out below it.
   */
  protected SystemBar( Activity activity, int hideFlag, int layoutFlag ) {
    this.activity = activity;
    // Float lays the content out beneath the bar while the bar stays visible.
    this.flagsFloat = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | layoutFlag;
    // Hide includes the float flags. Sticky lets a swipe show the bar for a moment without
    // clearing the flags.
    this.flagsHide = flagsFloat | hideFlag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    // Only these flags are cleared before a mode is applied; stable and sticky may belong to the
    // other bar too.
    this.ownFlags = hideFlag | layoutFlag;
    this.displayMode = DISPLAY_MODE_DEFAULT;
  }

  /**
   * "hide" hides the bar, "float" lays the content out below it; any other value, such as
   * "default", shows it beside the content.
   */
  public void setDisplayMode( String displayMode ) {
    this.displayMode = displayMode;
    if( DISPLAY_MODE_HIDE.equals( displayMode ) ) {
      systemUiVisibility = flagsHide;
    } else if( DISPLAY_MODE_FLOAT.equals( displayMode ) ) {
      systemUiVisibility = flagsFloat;
    } else {
      // Default clears all of this bar's flags.
      systemUiVisibility = 0;
    }
    View decorView = activity.getWindow().getDecorView();
    // Only the flags of this bar are replaced, so those of the other bar stay; the shared stable
    // and sticky flags do nothing without them.
    int otherFlags = decorView.getSystemUiVisibility() & ~ownFlags;
    decorView.setSystemUiVisibility( otherFlags | systemUiVisibility );
  }

  public String getDisplayMode() {
    return displayMode;
  }

  public int getSystemUiVisibility() {
    return systemUiVisibility;
  }
}
