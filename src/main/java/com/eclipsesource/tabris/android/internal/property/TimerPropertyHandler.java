/*
 * Copies the optional "delay" and "repeat" properties onto a Timer, delay first and then repeat,
 * changing only the values that were supplied.
 */
package com.eclipsesource.tabris.android.internal.property;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandlerAdapter;
import com.eclipsesource.tabris.android.internal.toolkit.view.Timer;

public class TimerPropertyHandler extends PropertyHandlerAdapter<Timer> {

  @Override
  public void set( @NonNull Timer timer, @NonNull Properties properties ) {
    setDelay( timer, properties );
    setRepeat( timer, properties );
  }

  private void setDelay( Timer timer, Properties properties ) {
    // A null result means the property was not sent, and the timer's current delay is then left
    // untouched.
    Integer delay = properties.getInteger( "delay" );
    if( delay != null ) {
      timer.setDelay( delay );
    }
  }

  private void setRepeat( Timer timer, Properties properties ) {
    // Same pattern as the delay: a missing "repeat" leaves the timer's repeat flag as it was.
    Boolean repeat = properties.getBoolean( "repeat" );
    if( repeat != null ) {
      timer.setRepeat( repeat );
    }
  }
}
