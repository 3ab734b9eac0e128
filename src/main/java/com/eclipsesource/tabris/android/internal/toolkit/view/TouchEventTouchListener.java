package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends "touchStart", "touchMove", "touchEnd" and "touchCancel" to the remote object of the view,
 * and "longpress" when a touch is held for the long-press timeout without leaving the touch slop.
 * Each event carries "touches": one entry with x and y relative to the view and absoluteX and
 * absoluteY relative to the root layout, all in dip. Events the remote object does not listen to
 * are not sent.
 */
public class TouchEventTouchListener implements TabrisOnTouchListener {

  private final TabrisActivity activity;
  private final View view;
  private final int touchSlop;
  private final Runnable longpressRunnable;
  private final Handler handler;
  /**
   * Reused for every event so no array is allocated per touch.
   */
  private final int[] rootLocation;

  /**
   * The positions at the down event, sent again with "longpress".
   */
  private List<Map<String, Object>> downTouches;
  private float downRawX;
  private float downRawY;
  private boolean longpressPending;

  /**
   * The activity may be null, then it is taken from the view's context.
   */
  public TouchEventTouchListener( TabrisActivity activity, View view ) {
    this.activity = activity != null ? activity : ActivityUtil.getTabrisActivity( view );
    this.view = view;
    this.touchSlop = ViewConfiguration.get( view.getContext() ).getScaledTouchSlop();
    this.rootLocation = new int[ 2 ];
    this.handler = new Handler( Looper.getMainLooper() );
    this.longpressRunnable = new Runnable() {

      @Override
      public void run() {
        longpressPending = false;
        notifyTouch( "longpress", downTouches );
      }
    };
  }

  /**
   * Never consumes the event; the view stays clickable so the sequence keeps arriving.
   */
  @Override
  public boolean onTouch( View touchedView, MotionEvent motionEvent ) {
    List<Map<String, Object>> touches = createTouches( motionEvent );
    switch( motionEvent.getActionMasked() ) {
      case MotionEvent.ACTION_DOWN:
        notifyTouch( "touchStart", touches );
        // The long press is scheduled only after "touchStart" has been sent.
        startLongpress( motionEvent, touches );
      break;
      case MotionEvent.ACTION_MOVE:
        notifyTouch( "touchMove", touches );
        // E.g. with a 24 px slop a move of 30 px in x cancels the long press. Screen positions are
        // compared, so moving the view itself counts too.
        if( isOutsideTouchSlop( motionEvent ) ) {
          cancelLongpress();
        }
      break;
      case MotionEvent.ACTION_UP:
        // Cancelled before "touchEnd", so no "longpress" can follow the end.
        cancelLongpress();
        notifyTouch( "touchEnd", touches );
      break;
      case MotionEvent.ACTION_CANCEL:
        cancelLongpress();
        notifyTouch( "touchCancel", touches );
      break;
    }
    return false;
  }

  private void startLongpress( MotionEvent motionEvent, List<Map<String, Object>> touches ) {
    // A new down drops a long press still pending from an earlier sequence.
    cancelLongpress();
    RemoteObject remoteObject = getRemoteObject();
    // No timer is posted for a view whose remote object does not listen to "longpress".
    if( remoteObject != null && remoteObject.isListeningToEvent( "longpress" ) ) {
      downTouches = touches;
      downRawX = motionEvent.getRawX();
      downRawY = motionEvent.getRawY();
      longpressPending = true;
      handler.postDelayed( longpressRunnable, ViewConfiguration.getLongPressTimeout() );
    }
  }

  private boolean isOutsideTouchSlop( MotionEvent motionEvent ) {
    return Math.abs( motionEvent.getRawX() - downRawX ) > touchSlop
           || Math.abs( motionEvent.getRawY() - downRawY ) > touchSlop;
  }

  private void cancelLongpress() {
    // The flag avoids removing callbacks when nothing is scheduled.
    if( longpressPending ) {
      handler.removeCallbacks( longpressRunnable );
      longpressPending = false;
    }
  }

  private List<Map<String, Object>> createTouches( MotionEvent motionEvent ) {
    IAndroidWidgetToolkit toolkit = activity.getWidgetToolkit();
    rootLocation[ 0 ] = 0;
    rootLocation[ 1 ] = 0;
    ViewGroup rootLayout = activity.getRootLayout();
    if( rootLayout != null ) {
      // Without a root layout the absolute position is relative to the screen.
      rootLayout.getLocationOnScreen( rootLocation );
    }
    Map<String, Object> touch = new HashMap<String, Object>();
    touch.put( "x", toolkit.divideByDensityFactor( motionEvent.getX() ) );
    touch.put( "y", toolkit.divideByDensityFactor( motionEvent.getY() ) );
    // The screen position minus the root layout's screen position.
    touch.put( "absoluteX", toolkit.divideByDensityFactor( motionEvent.getRawX() - rootLocation[ 0 ] ) );
    touch.put( "absoluteY", toolkit.divideByDensityFactor( motionEvent.getRawY() - rootLocation[ 1 ] ) );
    return Collections.<Map<String, Object>>singletonList( touch );
  }

  private void notifyTouch( String event, List<Map<String, Object>> touches ) {
    RemoteObject remoteObject = getRemoteObject();
    // notify sends only events the remote object listens to.
    if( remoteObject != null ) {
      Map<String, Object> properties = new HashMap<String, Object>();
      properties.put( "touches", touches );
      remoteObject.notify( event, properties );
    }
  }

  private RemoteObject getRemoteObject() {
    return activity.getRemoteObject( view );
  }
}
