package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sends a "recognized" gesture event for every single tap. A tap that ends a touch sequence in
 * which the linked longpress recognizer fired is not reported.
 */
public class TapGestureRecognizer extends DetectorGestureRecognizer {

  /**
   * May stay null; then every single tap is reported.
   */
  private LongpressGestureRecognizer longpressRecognizer;

  public TapGestureRecognizer( final View view ) {
    super( view );
  }

  public void setLongpressRecognizer( final LongpressGestureRecognizer longpressRecognizer ) {
    this.longpressRecognizer = longpressRecognizer;
  }

  @Override
  protected GestureDetector.OnGestureListener getGestureListener() {
    return new TapListener();
  }

  /**
   * Read at the up event, so the longpress state of the same touch sequence decides whether the
   * tap counts.
   */
  private boolean isLongpressRecognized() {
    return longpressRecognizer != null && longpressRecognizer.isRecognized();
  }

  /**
   * A plain OnGestureListener and not a SimpleOnGestureListener: the latter is also a double-tap
   * listener, and with one the detector reports no single tap for the second of two quick taps.
   */
  private class TapListener implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown( final MotionEvent event ) {
      // Consuming the down event keeps the rest of the sequence coming, so the up event arrives.
      return true;
    }

    @Override
    public boolean onSingleTapUp( final MotionEvent event ) {
      // A tap recognizer created implicitly for a longpress has no remote object to notify.
      if( !isLongpressRecognized() && getActivity().getRemoteObject( TapGestureRecognizer.this ) != null ) {
        // The up event of the tap is sent with the notification.
        notifyGesture( "recognized", event );
      }
      return true;
    }

    @Override
    public void onShowPress( final MotionEvent event ) {
    }

    @Override
    public boolean onScroll( final MotionEvent down,
                             final MotionEvent event,
                             final float distanceX,
                             final float distanceY )
    {
      // Scrolls and flings are left unconsumed; this recognizer reacts only to the single tap.
      return false;
    }

    @Override
    public void onLongPress( final MotionEvent event ) {
    }

    @Override
    public boolean onFling( final MotionEvent down,
                            final MotionEvent event,
                            final float velocityX,
                            final float velocityY )
    {
      return false;
    }
  }
}
