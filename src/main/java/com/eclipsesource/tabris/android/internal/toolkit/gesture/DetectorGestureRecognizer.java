package com.eclipsesource.tabris.android.internal.toolkit.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Offers a simpler base for gesture recognizers implemented using Android's
 * {@link GestureDetector}.
 */
public abstract class DetectorGestureRecognizer implements IGestureRecognizer {

  private final View view;
  private final TabrisActivity activity;
  private final GestureDetector gestureDetector;

  /**
   * Creates a new recognizer for the passed view.
   * @param view The view to monitor for gesture recognition.
   */
  public DetectorGestureRecognizer( final View view ) {
    this.view = ParamCheck.notNull( view, View.class );
    this.activity = ActivityUtil.getTabrisActivity( view );
    // getGestureListener() is called while this constructor is still running, so subclasses must
    // return a listener that does not rely on their own fields being set yet.
    this.gestureDetector = new GestureDetector( activity, getGestureListener() );
    // Long press is switched off, so a held touch does not take over the detector's event stream
    // and later move and up events still reach the listener.
    gestureDetector.setIsLongpressEnabled( false );
  }

  @Override
  public View getView() {
    return view;
  }

  public TabrisActivity getActivity() {
    return activity;
  }

  /**
   * Returns the internal {@link GestureDetector} instance.
   * @return The internal GestureDetector instance. Never {@code null}.
   */
  protected GestureDetector getGestureDetector() {
    return gestureDetector;
  }

  @Override
  public boolean onTouch( final View view, final MotionEvent motionEvent ) {
    return gestureDetector.onTouchEvent( motionEvent );
  }

  /**
   * Returns the internal listener which is registered at the {@link GestureDetector}. This is
   * required because {@link GestureDetector.OnGestureListener} can only be passed as a
   * constructor argument.
   * @return The listener for the internal {@link GestureDetector} instance. Never null.
   */
  protected abstract GestureDetector.OnGestureListener getGestureListener();

  /**
   * Sends a gesture notification to the application with the passed state and the passed event.
   * @param state The state of the gesture
   * @param event The event to send the coordinates from
   */
  protected void notifyGesture( final String state, final MotionEvent event ) {
    Map<String, Object> params = new HashMap<String, Object>();
    notifyGesture( state, event, params );
  }

  /**
   * Sends a gesture notification to the application with the passed state and the passed event.
   * Allows setting additional JSON properties to be send as event props.
   * @param state The state of the gesture
   * @param event The event to send the coordinates from
   * @param params Additional JSON properties to be send to the application
   */
  protected void notifyGesture( final String state,
                                final MotionEvent event,
                                final Map<String, Object> params )
  {
    // The caller's map is changed in place: "state" and "touches" overwrite any entries with those
    // keys.
    params.put( "state", state );
    Map<String, Object> touchesMap = new HashMap<String, Object>();
    // Coordinates are relative to the view and divided by the density factor; with a factor of 2,
    // an x of 300 pixels is sent as 150.
    touchesMap.put( "x", getActivity().getWidgetToolkit().divideByDensityFactor( event.getX() ) );
    touchesMap.put( "y", getActivity().getWidgetToolkit().divideByDensityFactor( event.getY() ) );
    // Only one touch is reported, taken from the event's primary coordinates.
    params.put( "touches", Collections.singletonList( touchesMap ) );
    // The event is sent through the remote object registered for this recognizer, not for the
    // view.
    activity.getRemoteObject( this ).notify( "gesture", params );
  }

}
