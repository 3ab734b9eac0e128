/*
 * Extends the widget toolkit contract with Android event fan-out. Each listener kind has add and
 * remove methods paired with a notify method that delivers one event to the registered listeners.
 * The kinds are touch, activity result, app state, key, dispatch-key, start-activity-for-result
 * and permission result. The interface also exposes the message sender, image provider, focus
 * tracker and request code pool.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eclipsesource.tabris.android.IMessageSender;
import com.eclipsesource.tabris.android.IWidgetToolkit;
import com.eclipsesource.tabris.android.internal.RequestCodePool;
import com.eclipsesource.tabris.android.internal.toolkit.view.FocusTrackingListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ITouchEvenListener;

public interface IAndroidWidgetToolkit extends IWidgetToolkit {

  void addTouchEvenListener( ITouchEvenListener touchEventListener );

  void notifyTouchEvent( MotionEvent event );

  void removeTouchEventListener( ITouchEvenListener touchEventListener );

  void addActivityResultListener( IActivityResultListener activityResultListener );

  void removeActivityResultListener( IActivityResultListener activityResultListener );

  void addAppStateListener( IAppStateListener appStateListener );

  void removeAppStateListener( IAppStateListener appStateListener );

  /**
   * The arguments match those Android passes to an activity's result callback.
   */
  void notifyActivityResult( int requestCode, int resultCode, Intent data );

  void notifyAppStateChanged( AppState state, Intent data );

  void addKeyEventListener( IKeyEventListener keyEventListener );

  /**
   * Unlike the void notifiers, this one and the other key and start-activity notifiers return a
   * boolean outcome to the caller.
   */
  boolean notifyKeyEvent( KeyEvent keyEvent );

  void removeKeyEventListener( IKeyEventListener keyEventListener );

  /**
   * Takes the same arguments as IStartActivityForResultListener.startActivityForResult.
   */
  boolean notifyStartActivityForResult( Intent intent, int requestCode, Bundle options );

  void addStartActivityForResultListener( IStartActivityForResultListener listener );

  void removeStartActivityForResultListener( IStartActivityForResultListener listener );

  /**
   * Pairs with notifyRequestPermissionResult, whose arguments match Android's permission result
   * callback.
   */
  void addRequestPermissionResult( IRequestPermissionResultListener requestPermissionResultListener );

  void removeRequestPermissionResult( IRequestPermissionResultListener requestPermissionResultListener );

  void notifyRequestPermissionResult( int requestCode, String[] permissions, int[] grantResults );

  void addDispatchKeyEventListener( IDispatchKeyEventListener listener );

  void removeDispatchKeyEventListener( IDispatchKeyEventListener listener );

  boolean notifyDispatchKeyEvent( KeyEvent event );

  IMessageSender getMessageSender();

  ImageProvider getImageProvider();

  FocusTrackingListener getFocusTrackingListener();

  RequestCodePool getRequestCodePool();
}
