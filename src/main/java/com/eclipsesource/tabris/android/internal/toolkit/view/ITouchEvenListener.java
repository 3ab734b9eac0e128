package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;

/**
 * Receives every touch event the activity dispatches, before any view sees it.
 */
public interface ITouchEvenListener {

  /**
   * Called for every event of every gesture, so work done here slows all touch handling.
   */
  void onTouchEvent( MotionEvent event );

}
