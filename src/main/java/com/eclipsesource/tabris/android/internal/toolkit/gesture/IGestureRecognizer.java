package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * A recognizer gets every touch event of its view through the view's GestureRecognizerHolder.
 */
public interface IGestureRecognizer {

  /**
   * The view this recognizer was created for.
   */
  View getView();

  /**
   * Returns true to keep receiving the rest of the touch sequence.
   */
  boolean onTouch( View view, MotionEvent motionEvent );

}
