/*
 * Reports a swipe as one "recognized" gesture notification per touch sequence. MovementTracker
 * first confirms a drag in the configured direction. Each later callback then checks the tracked
 * velocity against the platform's scaled minimum fling velocity. The first time either axis
 * reaches it, a notification with the touch point and the translation since the down event is
 * sent. The swipeDetected latch suppresses further notifications and is cleared on end or cancel,
 * ready for the next sequence.
 */
package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SwipeGestureRecognizer implements IGestureRecognizer, IMovementTrackerListener {

  private final View view;
  private final MovementTracker movementTracker;
  private final IAndroidWidgetToolkit toolkit;
  /**
   * Latches after the first notification, so a swipe is reported at most once until end or cancel.
   */
  private boolean swipeDetected;
  private final int minimumSwipeVelocity;
  private final TabrisActivity activity;

  public SwipeGestureRecognizer( final View view,
                                 final Direction direction )
  {
    this( view, new MovementTracker( view.getContext(), direction ) );
  }

  SwipeGestureRecognizer( final View view, final MovementTracker movementTracker ) {
    this.view = ParamCheck.notNull( view, View.class );
    this.movementTracker = ParamCheck.notNull( movementTracker, MovementTracker.class );
    // The view's context must be a TabrisActivity, because the cast is unconditional.
    this.activity = ( TabrisActivity )view.getContext();
    this.toolkit = activity.getWidgetToolkit();
    this.minimumSwipeVelocity = ViewConfiguration.get( view.getContext() )
        .getScaledMinimumFlingVelocity();
    movementTracker.setListener( this );
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public boolean onTouch( final View view, final MotionEvent motionEvent ) {
    return movementTracker.onTouchEvent( view, motionEvent );
  }

  @Override
  public void movementStart( final MotionEvent motionEvent ) {
    handleSwipe( motionEvent );
  }

  @Override
  public void movementChange( final MotionEvent motionEvent ) {
    handleSwipe( motionEvent );
  }

  @Override
  public void movementEnd( final MotionEvent motionEvent ) {
    handleSwipe( motionEvent );
    // End still checks the velocity once more, so a swipe that only becomes fast enough at the
    // moment of release is reported. The latch is then cleared for the next touch sequence.
    swipeDetected = false;
  }

  @Override
  public void movementCancel( final MotionEvent motionEvent ) {
    // A cancel sends nothing and only clears the latch.
    swipeDetected = false;
  }

  private void handleSwipe( final MotionEvent motionEvent ) {
    // The velocity is recomputed on every start, change or end until a swipe is found. The check
    // is skipped when the tracker has no VelocityTracker.
    if( !swipeDetected && movementTracker.computeCurrentVelocity() ) {
      if( movementFastEnough() ) {
        notifyGestureRecognized( motionEvent );
        swipeDetected = true;
      }
    }
  }

  private boolean movementFastEnough() {
    // Either axis is enough, even the one across the designated direction. With a minimum of 100,
    // an x velocity of -150 passes, because its absolute value 150 is at least 100.
    return Math.abs( movementTracker.getXVelocity() ) >= minimumSwipeVelocity
           || Math.abs( movementTracker.getYVelocity() ) >= minimumSwipeVelocity;
  }

  private void notifyGestureRecognized( final MotionEvent motionEvent ) {
    Map<String, Object> swipe = new HashMap<String, Object>();
    swipe.put( "state", "recognized" );
    addTouches( swipe, motionEvent );
    addTranslation( swipe, motionEvent );
    // Unlike a pan, a swipe sends no velocity, only its state, touch point and translation.
    activity.getRemoteObject( this ).notify( "gesture", swipe );
  }

  private void addTouches( final Map<String,Object> swipe, final MotionEvent motionEvent ) {
    Map<String, Object> touchesMap = new HashMap<String, Object>();
    touchesMap.put( "x", toolkit.divideByDensityFactor( motionEvent.getX() ) );
    touchesMap.put( "y", toolkit.divideByDensityFactor( motionEvent.getY() ) );
    swipe.put( "touches", Collections.singletonList( touchesMap ) );
  }

  private void addTranslation( final Map<String, Object> swipe, final MotionEvent motionEvent ) {
    Map<String, Object> translationMap = new HashMap<String, Object>();
    // The translation is the offset from the raw down position, in screen coordinates divided by
    // the density factor, the same as for a pan.
    translationMap.put( "x", toolkit.divideByDensityFactor( motionEvent.getRawX()
                                                            - movementTracker.getDownX() ) );
    translationMap.put( "y", toolkit.divideByDensityFactor( motionEvent.getRawY()
                                                            - movementTracker.getDownY() ) );
    swipe.put( "translation", translationMap );
  }

  public Direction getDirection() {
    return movementTracker.getDirection();
  }
}
