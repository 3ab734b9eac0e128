package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Recognizes a touch held for the long-press timeout without leaving the touch slop. It sends
 * "start" when the timeout is reached, "change" for later moves and "end" or "cancel" when the
 * touch sequence finishes. The GestureDetector's own long press is not used, since
 * DetectorGestureRecognizer switches it off.
 */
public class LongpressGestureRecognizer implements IGestureRecognizer {

  private final View view;
  private final TabrisActivity activity;
  private final int touchSlop;
  private final long longpressTimeout;
  private final Runnable longpressRunnable;
  private final Handler handler;

  private boolean pending;
  private boolean recognized;
  private float downRawX;
  private float downRawY;
  private float lastX;
  private float lastY;

  public LongpressGestureRecognizer( final View view ) {
    this.view = ParamCheck.notNull( view, View.class );
    this.activity = ActivityUtil.getTabrisActivity( view );
    // The scaled slop is in pixels, like the raw coordinates it is compared with.
    this.touchSlop = ViewConfiguration.get( view.getContext() ).getScaledTouchSlop();
    this.longpressTimeout = ViewConfiguration.getLongPressTimeout();
    // Posted on the main looper, the runnable runs on the thread that delivers touch events, so it
    // and onTouch never change the flags at the same time.
    this.handler = new Handler( Looper.getMainLooper() );
    this.longpressRunnable = new Runnable() {

      @Override
      public void run() {
        // pending is cleared first, so a later cancelPending does not try to remove a callback
        // that already ran; recognized turns later moves into "change".
        pending = false;
        recognized = true;
        notifyGesture( "start" );
      }
    };
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public boolean onTouch( final View view, final MotionEvent motionEvent ) {
    // Kept for every event, up and cancel included, so each notification reports the latest
    // position in view coordinates.
    lastX = motionEvent.getX();
    lastY = motionEvent.getY();
    // getActionMasked strips the pointer index; other actions, such as a second finger going down,
    // only update the position.
    switch( motionEvent.getActionMasked() ) {
      case MotionEvent.ACTION_DOWN:
        handleDown( motionEvent );
      break;
      case MotionEvent.ACTION_MOVE:
        handleMove( motionEvent );
      break;
      case MotionEvent.ACTION_UP:
        handleUpAndCancel( "end" );
      break;
      case MotionEvent.ACTION_CANCEL:
        handleUpAndCancel( "cancel" );
      break;
    }
    // Every event is consumed, so the sequence keeps arriving after the down event.
    return true;
  }

  private void handleDown( final MotionEvent motionEvent ) {
    // The recognized flag is reset only here and not on up, so a tap recognizer reading it while
    // it handles the same up event sees it whatever their order in the holder.
    recognized = false;
    // The slop is measured on raw screen coordinates, so a view that moves under the finger does
    // not count as movement.
    downRawX = motionEvent.getRawX();
    downRawY = motionEvent.getRawY();
    // Cancels a timer still pending from an earlier sequence, so "start" is never sent twice.
    cancelPending();
    pending = true;
    handler.postDelayed( longpressRunnable, longpressTimeout );
  }

  private void handleMove( final MotionEvent motionEvent ) {
    // Once recognized, every move is a "change", and leaving the slop no longer cancels.
    if( recognized ) {
      notifyGesture( "change" );
    } else if( pending && isOutsideTouchSlop( motionEvent ) ) {
      cancelPending();
    }
  }

  private boolean isOutsideTouchSlop( final MotionEvent motionEvent ) {
    // Strictly greater: with a slop of 8 px, a move of 8 px is still inside and 9 px is outside.
    return Math.abs( motionEvent.getRawX() - downRawX ) > touchSlop
           || Math.abs( motionEvent.getRawY() - downRawY ) > touchSlop;
  }

  private void handleUpAndCancel( final String state ) {
    // An up or cancel before the timeout stops the timer, so "start" never comes after the touch
    // ended; with no recognition nothing is sent.
    cancelPending();
    if( recognized ) {
      notifyGesture( state );
    }
  }

  private void cancelPending() {
    if( pending ) {
      handler.removeCallbacks( longpressRunnable );
      pending = false;
    }
  }

  /**
   * Stays true after the up event until the next down.
   */
  boolean isRecognized() {
    return recognized;
  }

  private void notifyGesture( final String state ) {
    RemoteObject remoteObject = activity.getRemoteObject( this );
    // The recognizer may have been destroyed while the long press was pending.
    if( remoteObject != null ) {
      Map<String, Object> properties = new HashMap<String, Object>();
      properties.put( "state", state );
      Map<String, Object> touchesMap = new HashMap<String, Object>();
      // Converts pixels to density-independent units, e.g. 300 px at density 2 gives 150.
      touchesMap.put( "x", activity.getWidgetToolkit().divideByDensityFactor( lastX ) );
      touchesMap.put( "y", activity.getWidgetToolkit().divideByDensityFactor( lastY ) );
      // Only one position is tracked, so the list always holds a single touch.
      properties.put( "touches", Collections.singletonList( touchesMap ) );
      remoteObject.notify( "gesture", properties );
    }
  }
}
