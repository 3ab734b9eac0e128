/*
 * Holds seven copy-on-write listener lists and fans out what the activity reports in two ways.
 * Touch, activity-result, permission-result and app-state events go to every listener, while key,
 * dispatch-key and start-activity events stop at the first listener that returns true. Four
 * collaborators come from the caller and the other registries are created per toolkit. Posting to
 * the UI thread goes through one main-looper Handler, and the density helpers read the current
 * display metrics on each call. dispose clears all lists before shutting down the image provider
 * and the message sender.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eclipsesource.tabris.android.IMessageSender;
import com.eclipsesource.tabris.android.ListenerRegistry;
import com.eclipsesource.tabris.android.ObjectRegistry;
import com.eclipsesource.tabris.android.OperatorRegistry;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TypefaceRegistry;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.RequestCodePool;
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandlerRegistry;
import com.eclipsesource.tabris.android.internal.toolkit.view.FocusTrackingListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ITouchEvenListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The widget toolkit of one running app: it owns the registries, keeps the listener lists and
 * tells the listeners of what the activity reports. Listeners may add or remove listeners while
 * they are being notified.
 */
public class AndroidWidgetToolkit implements IAndroidWidgetToolkit {

  /**
   * Enum compareTo follows declaration order, LOW lowest, and swapping the arguments reverses it:
   * comparing a HIGH listener with a LOW one gives LOW.compareTo(HIGH), a negative value, so HIGH
   * sorts first. Each listener must return a non-null priority, or compareTo throws a
   * NullPointerException.
   */
  private static final Comparator<IKeyEventListener> HIGHEST_PRIORITY_FIRST = new Comparator<IKeyEventListener>() {
    @Override
    public int compare( IKeyEventListener listener1, IKeyEventListener listener2 ) {
      return listener2.getKeyEventPriority().compareTo( listener1.getKeyEventPriority() );
    }
  };

  private final TabrisActivity activity;
  private final IMessageSender messageSender;
  private final ImageProvider imageProvider;
  private final ObjectRegistry objectRegistry;
  private final OperatorRegistry operatorRegistry;
  private final ObjectHandlerRegistry objectHandlerRegistry;
  private final ListenerRegistry listenerRegistry;
  private final TypefaceRegistry typefaceRegistry;
  private final RequestCodePool requestCodePool;
  private final FocusTrackingListener focusTrackingListener;
  /**
   * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
   * them, and building it works off the UI thread too.
   */
  private final Handler uiHandler;

  /**
   * Each add or remove copies the backing array and each loop iterates over a snapshot, so a
   * listener added during a notification is first called in the next one and a removed one still
   * gets the current one.
   */
  private final List<ITouchEvenListener> touchEventListeners = new CopyOnWriteArrayList<>();
  private final List<IKeyEventListener> keyEventListeners = new CopyOnWriteArrayList<>();
  private final List<IDispatchKeyEventListener> dispatchKeyEventListeners = new CopyOnWriteArrayList<>();
  private final List<IActivityResultListener> activityResultListeners = new CopyOnWriteArrayList<>();
  private final List<IRequestPermissionResultListener> requestPermissionResultListeners = new CopyOnWriteArrayList<>();
  private final List<IAppStateListener> appStateListeners = new CopyOnWriteArrayList<>();
  private final List<IStartActivityForResultListener> startActivityForResultListeners = new CopyOnWriteArrayList<>();

  public AndroidWidgetToolkit( TabrisActivity activity,
                               IMessageSender messageSender,
                               ImageProvider imageProvider,
                               ObjectRegistry objectRegistry )
  {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.messageSender = ParamCheck.notNull( messageSender, IMessageSender.class );
    this.imageProvider = ParamCheck.notNull( imageProvider, ImageProvider.class );
    this.objectRegistry = ParamCheck.notNull( objectRegistry, ObjectRegistry.class );
    // Created here rather than passed in, so each toolkit owns fresh registries while the object
    // registry comes from the caller.
    operatorRegistry = new OperatorRegistry();
    objectHandlerRegistry = new ObjectHandlerRegistry();
    listenerRegistry = new ListenerRegistry();
    typefaceRegistry = new TypefaceRegistry();
    requestCodePool = new RequestCodePool();
    focusTrackingListener = new FocusTrackingListener( activity );
    uiHandler = new Handler( Looper.getMainLooper() );
  }

  @Override
  public void addTouchEvenListener( ITouchEvenListener touchEventListener ) {
    // Duplicates are not checked: a listener added twice is called twice and needs two removals,
    // since remove takes out only the first equal entry.
    touchEventListeners.add( touchEventListener );
  }

  @Override
  public void notifyTouchEvent( MotionEvent event ) {
    for( ITouchEvenListener listener : touchEventListeners ) {
      listener.onTouchEvent( event );
    }
  }

  @Override
  public void removeTouchEventListener( ITouchEvenListener touchEventListener ) {
    touchEventListeners.remove( touchEventListener );
  }

  @Override
  public void addActivityResultListener( IActivityResultListener activityResultListener ) {
    activityResultListeners.add( activityResultListener );
  }

  @Override
  public void removeActivityResultListener( IActivityResultListener activityResultListener ) {
    activityResultListeners.remove( activityResultListener );
  }

  @Override
  public void addAppStateListener( IAppStateListener appStateListener ) {
    appStateListeners.add( appStateListener );
  }

  @Override
  public void removeAppStateListener( IAppStateListener appStateListener ) {
    appStateListeners.remove( appStateListener );
  }

  @Override
  public void notifyActivityResult( int requestCode, int resultCode, Intent data ) {
    // Every listener receives every result, so each one has to filter by the requestCode it used.
    for( IActivityResultListener listener : activityResultListeners ) {
      listener.onActivityResult( requestCode, resultCode, data );
    }
  }

  @Override
  public void notifyAppStateChanged( AppState state, Intent data ) {
    for( IAppStateListener listener : appStateListeners ) {
      listener.stateChanged( state, data );
    }
  }

  @Override
  public void addKeyEventListener( IKeyEventListener keyEventListener ) {
    keyEventListeners.add( keyEventListener );
  }

  /**
   * Listeners are asked from the highest priority down, in the order they were added within one
   * priority, until one consumes the event.
   */
  @Override
  public boolean notifyKeyEvent( KeyEvent keyEvent ) {
    // Sorting a copy leaves the registration order of the shared list untouched and needs no sort
    // support from the copy-on-write list.
    List<IKeyEventListener> listeners = new ArrayList<>( keyEventListeners );
    // Collections.sort is stable, which keeps listeners of equal priority in the order they were
    // added.
    Collections.sort( listeners, HIGHEST_PRIORITY_FIRST );
    for( IKeyEventListener listener : listeners ) {
      // Once a listener returns true, listeners of lower priority never see the event.
      if( listener.onKeyEvent( keyEvent ) ) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void removeKeyEventListener( IKeyEventListener keyEventListener ) {
    keyEventListeners.remove( keyEventListener );
  }

  /**
   * The first listener that starts the activity itself ends the notification.
   */
  @Override
  public boolean notifyStartActivityForResult( Intent intent, int requestCode, Bundle options ) {
    // Unlike key events, these listeners are asked in the order they were added, with no priority.
    for( IStartActivityForResultListener listener : startActivityForResultListeners ) {
      if( listener.startActivityForResult( intent, requestCode, options ) ) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void addStartActivityForResultListener( IStartActivityForResultListener listener ) {
    startActivityForResultListeners.add( listener );
  }

  @Override
  public void removeStartActivityForResultListener( IStartActivityForResultListener listener ) {
    startActivityForResultListeners.remove( listener );
  }

  @Override
  public void addRequestPermissionResult( IRequestPermissionResultListener requestPermissionResultListener ) {
    requestPermissionResultListeners.add( requestPermissionResultListener );
  }

  @Override
  public void removeRequestPermissionResult( IRequestPermissionResultListener requestPermissionResultListener ) {
    requestPermissionResultListeners.remove( requestPermissionResultListener );
  }

  @Override
  public void notifyRequestPermissionResult( int requestCode, String[] permissions, int[] grantResults ) {
    // All listeners are told, each with the same arrays passed on unchanged.
    for( IRequestPermissionResultListener listener : requestPermissionResultListeners ) {
      listener.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }
  }

  @Override
  public void addDispatchKeyEventListener( IDispatchKeyEventListener listener ) {
    dispatchKeyEventListeners.add( listener );
  }

  @Override
  public void removeDispatchKeyEventListener( IDispatchKeyEventListener listener ) {
    dispatchKeyEventListeners.remove( listener );
  }

  /**
   * The first listener that consumes the event ends the notification.
   */
  @Override
  public boolean notifyDispatchKeyEvent( KeyEvent event ) {
    // Asked in order of addition; an empty list gives false.
    for( IDispatchKeyEventListener listener : dispatchKeyEventListeners ) {
      if( listener.onDispatchKeyEvent( event ) ) {
        return true;
      }
    }
    return false;
  }

  @Override
  public IMessageSender getMessageSender() {
    return messageSender;
  }

  @Override
  public ImageProvider getImageProvider() {
    return imageProvider;
  }

  @Override
  public FocusTrackingListener getFocusTrackingListener() {
    return focusTrackingListener;
  }

  @Override
  public RequestCodePool getRequestCodePool() {
    return requestCodePool;
  }

  @Override
  public ObjectRegistry getObjectRegistry() {
    return objectRegistry;
  }

  @Override
  public OperatorRegistry getOperatorRegistry() {
    return operatorRegistry;
  }

  @Override
  public ObjectHandlerRegistry getObjectHandlerRegistry() {
    return objectHandlerRegistry;
  }

  @Override
  public ListenerRegistry getListenerRegistry() {
    return listenerRegistry;
  }

  @Override
  public TypefaceRegistry getTypefaceRegistry() {
    return typefaceRegistry;
  }

  /**
   * Always posts to the main looper, also when called on the UI thread, so the runnable runs after
   * the current work; callers rely on that to defer work.
   */
  @Override
  public void executeInUiThread( Runnable runnable ) {
    uiHandler.post( runnable );
  }

  @Override
  public void executeDelayedInUiThread( Runnable runnable, long delayMillis ) {
    // The delay counts from this call; like post, it queues on the main looper even when called
    // from the UI thread.
    uiHandler.postDelayed( runnable, delayMillis );
  }

  @Override
  public int multiplyByDensityFactor( int value ) {
    // Example with a density of 2.625: 10 becomes 26.25 and Math.round gives 26.
    return Math.round( value * getDensity() );
  }

  @Override
  public float multiplyByDensityFactor( float value ) {
    return value * getDensity();
  }

  @Override
  public int divideByDensityFactor( int value ) {
    // The int is divided as a float: 27 at a density of 2.625 gives about 10.29, rounded to 10,
    // and multiplying back gives 26, so a round trip need not return the starting value.
    return Math.round( value / getDensity() );
  }

  @Override
  public float divideByDensityFactor( float value ) {
    return value / getDensity();
  }

  private float getDensity() {
    // Read on every call rather than cached, so a density change seen by the activity's resources
    // takes effect at once.
    return activity.getResources().getDisplayMetrics().density;
  }

  /**
   * Runs after the DESTROY state was sent: drops all listeners, stops the image loading and shuts
   * the JavaScript side down. Work already posted to the UI thread still runs.
   */
  @Override
  public void dispose() {
    // The lists are cleared first so that later notifications reach no listener; the registries
    // are left as they are.
    touchEventListeners.clear();
    keyEventListeners.clear();
    dispatchKeyEventListeners.clear();
    activityResultListeners.clear();
    requestPermissionResultListeners.clear();
    appStateListeners.clear();
    startActivityForResultListeners.clear();
    imageProvider.shutdown();
    messageSender.shutdown();
  }
}
