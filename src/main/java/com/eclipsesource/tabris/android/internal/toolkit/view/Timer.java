package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.os.Handler;
import android.os.Looper;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;

/**
 * Sends "run" to its remote object once the delay has passed, and again after every further delay
 * while repeat is set. It runs on the main looper, so "run" reaches JavaScript on the UI thread.
 */
public class Timer {

  private static final String EVENT_RUN = "run";

  private final TabrisActivity activity;
  private final Handler handler;
  private final Runnable runnable;
  /**
   * In milliseconds, as postDelayed takes it; 0 runs at the looper's next turn.
   */
  private int delay;
  private boolean repeat;

  public Timer( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.handler = new Handler( Looper.getMainLooper() );
    this.runnable = new Runnable() {

      @Override
      public void run() {
        expire();
      }
    };
  }

  public void setDelay( int delay ) {
    this.delay = delay;
  }

  public void setRepeat( boolean repeat ) {
    this.repeat = repeat;
  }

  public void start() {
    // Starting again restarts the countdown instead of adding a second one.
    handler.removeCallbacks( runnable );
    handler.postDelayed( runnable, delay );
  }

  public void cancel() {
    // Cancelling a timer that is not running does nothing.
    handler.removeCallbacks( runnable );
  }

  private void expire() {
    RemoteObject remoteObject = activity.getRemoteObject( this );
    // A timer that is no longer registered has nobody to tell and stops.
    if( remoteObject != null ) {
      // The next run is scheduled before "run" is sent, so a cancel from the listener stops it.
      if( repeat ) {
        // repeat is read at each expiry, so a change between runs takes effect at the next one.
        handler.postDelayed( runnable, delay );
      }
      remoteObject.notify( EVENT_RUN );
    }
  }
}
