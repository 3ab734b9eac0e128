package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that can be one of the many listeners of a CompositeTouchListener.
 */
public interface TabrisOnTouchListener extends View.OnTouchListener {

  /**
   * Returns true if the listener consumed the event.
   */
  @Override
  boolean onTouch( View view, MotionEvent motionEvent );

}
