package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * A no-op listener that consumes nothing, meant for subclasses that override onTouch.
 */
public class TabrisOnTouchListenerAdapter implements TabrisOnTouchListener {

  @Override
  public boolean onTouch( View view, MotionEvent motionEvent ) {
    // Returning false leaves the event unconsumed.
    return false;
  }
}
