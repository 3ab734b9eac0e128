package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.view.MotionEvent;

/**
 * Told by a MovementTracker when a movement in its direction starts, changes, ends or is
 * cancelled.
 */
public interface IMovementTrackerListener {

  void movementStart( MotionEvent motionEvent );

  void movementChange( MotionEvent motionEvent );

  void movementEnd( MotionEvent motionEvent );

  void movementCancel( MotionEvent motionEvent );

}
