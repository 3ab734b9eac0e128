/*
 * Turns the callbacks of a MovementTracker into "gesture" notifications with the states start,
 * change, end and cancel. The view's context must be a TabrisActivity. Each notification carries
 * the touch point relative to the view, the translation since the down event and, when a velocity
 * can be computed, the velocity. All values are converted from pixels by dividing by the toolkit's
 * density factor.
 */
package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PanGestureRecognizer implements IGestureRecognizer, IMovementTrackerListener {

  private final View view;
  private final MovementTracker movementTracker;
  private final IAndroidWidgetToolkit toolkit;
  private final TabrisActivity activity;


  public PanGestureRecognizer( final View view, final Direction direction ) {
    this( view, new MovementTracker( view.getContext(), direction ) );
  }

  PanGestureRecognizer( final View view, final MovementTracker movementTracker ) {
    this.view = ParamCheck.notNull( view, View.class );
    this.movementTracker = ParamCheck.notNull( movementTracker, MovementTracker.class );
    this.activity = ( TabrisActivity )view.getContext();
    this.toolkit = activity.getWidgetToolkit();
    // Registers itself as the listener here, so the tracker has a listener before the first touch
    // arrives.
    movementTracker.setListener( this );
  }

  @Override
  public View getView() {
    return view;
  }

  @Override
  public boolean onTouch( final View view, final MotionEvent motionEvent ) {
    // All touch handling is delegated. The callbacks below fire only once the tracker has
    // recognized movement in the configured direction.
    return movementTracker.onTouchEvent( view, motionEvent );
  }

  @Override
  public void movementStart( final MotionEvent motionEvent ) {
    notifyGesture( "start", motionEvent );
  }

  @Override
  public void movementChange( final MotionEvent motionEvent ) {
    notifyGesture( "change", motionEvent );
  }

  @Override
  public void movementEnd( final MotionEvent motionEvent ) {
    notifyGesture( "end", motionEvent );
  }

  @Override
  public void movementCancel( MotionEvent motionEvent ) {
    notifyGesture( "cancel", motionEvent );
  }

  private void notifyGesture( final String state, final MotionEvent motionEvent ) {
    Map<String, Object> pan = new HashMap<String, Object>();
    pan.put( "state", state );
    addTouches( pan, motionEvent );
    addTranslation( pan, motionEvent );
    addVelocity( pan );
    // The notification goes to the remote object registered for this recognizer instance, not for
    // the view.
    activity.getRemoteObject( this ).notify( "gesture", pan );
  }

  private void addTouches( final Map<String, Object> pan, final MotionEvent motionEvent ) {
    Map<String, Object> touchesMap = new HashMap<String, Object>();
    touchesMap.put( "x", toolkit.divideByDensityFactor( motionEvent.getX() ) );
    touchesMap.put( "y", toolkit.divideByDensityFactor( motionEvent.getY() ) );
    pan.put( "touches", Collections.singletonList( touchesMap ) );
  }

  private void addTranslation( final Map<String,Object> pan, final MotionEvent motionEvent ) {
    Map<String, Object> translationMap = new HashMap<String, Object>();
    // Uses raw screen coordinates on both sides, so moving the view does not distort the offset.
    // For example, down rawX 100 and current rawX 160 with density factor 2 gives a translation x
    // of 30.
    translationMap.put( "x", toolkit.divideByDensityFactor( motionEvent.getRawX()
                                                            - movementTracker.getDownX() ) );
    translationMap.put( "y", toolkit.divideByDensityFactor( motionEvent.getRawY()
                                                            -  movementTracker.getDownY() ) );
    pan.put( "translation", translationMap );
  }

  private void addVelocity( final Map<String, Object> pan ) {
    // The velocity key is omitted when the tracker has no VelocityTracker. On end it is still
    // present, because the tracker resets only after notifying its listener.
    if( movementTracker.computeCurrentVelocity() ) {
      Map<String, Object> velocityMap = new HashMap<String, Object>();
      velocityMap.put( "x", toolkit.divideByDensityFactor( movementTracker.getXVelocity() ) );
      velocityMap.put( "y", toolkit.divideByDensityFactor( movementTracker.getYVelocity() ) );
      pan.put( "velocity", velocityMap );
    }
  }

  public Direction getDirection() {
    return movementTracker.getDirection();
  }
}
