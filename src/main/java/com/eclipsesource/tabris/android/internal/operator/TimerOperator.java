/*
 * Maps "tabris.Timer" onto Timer objects that are bound to the activity, with one property handler
 * shared by all timers. The calls "start" and "cancel" go straight to the timer. destroy cancels
 * the timer before it is discarded.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.property.TimerPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.Timer;

public class TimerOperator extends AbstractOperator<Timer> {

  private static final String TYPE = "tabris.Timer";
  private static final String METHOD_START = "start";
  private static final String METHOD_CANCEL = "cancel";
  private TabrisActivity activity;
  private TimerPropertyHandler propertyHandler;

  public TimerOperator( TabrisActivity activity ) {
    this.activity = activity;
    this.propertyHandler = new TimerPropertyHandler();
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public PropertyHandler<Timer> getPropertyHandler( @NonNull Timer timer ) {
    return propertyHandler;
  }

  @NonNull
  @Override
  public Timer create( @NonNull String id, @NonNull Properties properties ) {
    // Each new timer receives the activity; the id and properties are not read here.
    return new Timer( this.activity );
  }

  @Override
  public Object call( @NonNull Timer timer, @NonNull String method, @NonNull Properties parameters ) {
    // Any method other than "start" or "cancel" is ignored, and the call returns null in every
    // case.
    switch( method ) {
      case METHOD_START:
        timer.start();
        break;
      case METHOD_CANCEL:
        timer.cancel();
        break;
    }
    return null;
  }

  @Override
  public void destroy( @NonNull Timer timer ) {
    // Cancelling on destroy stops a discarded timer from still firing.
    timer.cancel();
  }
}
