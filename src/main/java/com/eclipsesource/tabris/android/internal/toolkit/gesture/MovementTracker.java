/*
 * Follows one touch sequence and decides whether the drag belongs to this tracker's direction. The
 * raw down position is recorded, and the first move that goes beyond the touch slop on either axis
 * is tested against the configured Direction. If it matches, the view's parent is asked not to
 * intercept. The listener then gets start, then change on each later move, then end or cancel.
 * setListener must be called before such moves arrive. Every move is also fed, in screen
 * coordinates, to a VelocityTracker that the recognizers query. All state is reset on up or
 * cancel.
 */
package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.eclipsesource.tabris.android.internal.ParamCheck;

public class MovementTracker {

  private final Direction direction;
  private final int touchSlop;
  private final int[] viewLocation;

  private VelocityTracker velocityTracker;
  private IMovementTrackerListener listener;
  /**
   * Set once the slop is first crossed. The direction is tested only on that first crossing, so a
   * drag that starts off-direction stays unrecognized for the rest of the sequence.
   */
  private boolean movementDetected;
  private boolean gestureDetected;
  private boolean startEventNotified;
  private float downX;
  private float downY;

  MovementTracker( final Context context, final Direction direction ) {
    this.direction = ParamCheck.notNull( direction, Direction.class );
    touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
    viewLocation = new int[ 2 ];
  }

  /**
   * Lets a prepared VelocityTracker be supplied. handleDown then keeps it instead of obtaining a
   * new one.
   */
  MovementTracker( final Context context,
                   final Direction direction,
                   final VelocityTracker velocityTracker )
  {
    this( context, direction );
    this.velocityTracker = velocityTracker;
  }

  public boolean onTouchEvent( final View view, final MotionEvent motionEvent ) {
    switch( motionEvent.getAction() ) {
      case MotionEvent.ACTION_DOWN:
        handleDown( view, motionEvent );
      break;
      case MotionEvent.ACTION_MOVE:
        handleMove( view, motionEvent );
      break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        handleUpAndCancel( motionEvent );
      break;
    }
    // Returns true for every event, so the touch sequence keeps being delivered after ACTION_DOWN.
    return true;
  }

  private void handleDown( final View view, final MotionEvent motionEvent ) {
    downX = motionEvent.getRawX();
    downY = motionEvent.getRawY();
    // The down event is added only when a tracker is obtained here. A supplied tracker does not
    // receive the down event.
    if( velocityTracker == null ) {
      velocityTracker = VelocityTracker.obtain();
      addToVelocityTracker( view, motionEvent );
    }
  }

  private void handleMove( final View view, final MotionEvent motionEvent ) {
    addToVelocityTracker( view, motionEvent );
    determineMovement( view, motionEvent );
    notifyListener( motionEvent );
  }

  private void addToVelocityTracker( final View view, final MotionEvent event ) {
    view.getLocationOnScreen( viewLocation );
    MotionEvent clonedMotionEvent = cloneMotionEvent( event );
    // Converts view-local coordinates to screen coordinates, so the velocity is measured on screen
    // even if the view itself moves during the drag. The copy is changed so that the event passed
    // on to the listener is left untouched, and it is recycled right after use.
    float transformedX = viewLocation[0] + event.getX();
    float transformedY = viewLocation[1] + event.getY();
    clonedMotionEvent.setLocation( transformedX, transformedY );
    velocityTracker.addMovement( clonedMotionEvent );
    clonedMotionEvent.recycle();
  }

  MotionEvent cloneMotionEvent( final MotionEvent event ) {
    return MotionEvent.obtainNoHistory( event );
  }

  private void determineMovement( final View view, final MotionEvent motionEvent ) {
    float deltaX = motionEvent.getRawX() - downX;
    float deltaY = motionEvent.getRawY() - downY ;
    // Example with touchSlop 8 and direction RIGHT: deltaX 10 and deltaY 3 is horizontal, and 10 >
    // 8, so the gesture is detected. A first crossing of deltaX -10 fails, and movementDetected
    // then blocks any later detection.
    if( Math.abs( deltaY ) >= touchSlop || Math.abs( deltaX ) >= touchSlop ) {
      if( !movementDetected && !gestureDetected && moveInDesignatedDirection( deltaX, deltaY ) ) {
        gestureDetected = true;
        // Asking the parent not to intercept keeps the events of this sequence coming to this view
        // rather than to a scrolling parent.
        view.getParent().requestDisallowInterceptTouchEvent( true );
      }
      movementDetected = true;
    }
  }

  private void notifyListener( final MotionEvent motionEvent ) {
    if( gestureDetected ) {
      if( !startEventNotified ) {
        listener.movementStart( motionEvent );
        startEventNotified = true;
      } else {
        listener.movementChange( motionEvent );
      }
    }
  }

  private boolean moveInDesignatedDirection( final float deltaX, final float deltaY ) {
    return isHorizontalDirection( deltaX, deltaY ) || isVerticalDirection( deltaX, deltaY );
  }

  private boolean isHorizontalDirection( final float deltaX, final float deltaY ) {
    return isHorizontalMovement( deltaX, deltaY ) && ( ( direction == Direction.ANY
                                                         || direction == Direction.HORIZONTAL )
                                                       && Math.abs( deltaX ) > touchSlop
                                                       || direction == Direction.RIGHT
                                                       && deltaX > touchSlop
                                                       || direction == Direction.LEFT
                                                       && deltaX < touchSlop );
  }

  private boolean isVerticalDirection( final float deltaX, final float deltaY ) {
    return isVerticalMovement( deltaX, deltaY ) && ( ( direction == Direction.ANY
                                                       || direction == Direction.VERTICAL )
                                                     && Math.abs( deltaY ) > touchSlop
                                                     || direction == Direction.DOWN
                                                     && deltaY > touchSlop
                                                     || direction == Direction.UP
                                                     && deltaY < touchSlop );
  }

  private static boolean isHorizontalMovement( final float deltaX, final float deltaY ) {
    // The comparison is strict, so an exact diagonal such as (10, 10) is neither horizontal nor
    // vertical and cannot start a gesture.
    return Math.abs( deltaY ) < Math.abs( deltaX );
  }

  private static boolean isVerticalMovement( final float deltaX, final float deltaY ) {
    return Math.abs( deltaX ) < Math.abs( deltaY );
  }

  private void handleUpAndCancel( final MotionEvent motionEvent ) {
    // End and cancel are reported only if start was reported. The listener runs before resetState,
    // so it can still query the velocity before the tracker is recycled.
    if( startEventNotified ) {
      if( motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL ) {
        listener.movementCancel( motionEvent );
      } else if( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
        listener.movementEnd( motionEvent );
      }
    }
    resetState();
  }

  private void resetState() {
    movementDetected = false;
    gestureDetected = false;
    downX = 0;
    downY = 0;
    startEventNotified = false;
    if( velocityTracker != null ) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  public void setListener( final IMovementTrackerListener listener ) {
    this.listener = listener;
  }

  boolean computeCurrentVelocity() {
    boolean result = false;
    if( velocityTracker != null ) {
      // Units of 1000 give velocities in pixels per second. The result is false before a down
      // event or after a reset, and the velocity getters should only be called after it returned
      // true.
      velocityTracker.computeCurrentVelocity( 1000 );
      result = true;
    }
    return result;
  }

  float getXVelocity() {
    return velocityTracker.getXVelocity();
  }

  float getYVelocity() {
    return velocityTracker.getYVelocity();
  }

  float getDownX() {
    return downX;
  }

  float getDownY() {
    return downY;
  }

  public Direction getDirection() {
    return direction;
  }
}
