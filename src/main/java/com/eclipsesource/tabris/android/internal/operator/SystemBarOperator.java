/*
 * Serves any bar type through the type string and factory it is given, so the same class can be
 * registered once per bar. Creating calls the factory with the activity, set changes the mode only
 * when displayMode is present, and get answers only displayMode, with null for any other name.
 */
package com.eclipsesource.tabris.android.internal.operator;

import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_DISPLAY_MODE;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.SystemBar;

import java.util.function.Function;

/**
 * Operator for "tabris.StatusBar" and "tabris.NavigationBar": the bar's "displayMode". The bar is
 * registered like every created object, so SystemUIChangeListener finds it to apply its flags
 * again.
 */
public class SystemBarOperator extends AbstractOperator<SystemBar> {

  private final String type;
  private final TabrisActivity activity;
  private final Function<Activity, SystemBar> factory;

  public SystemBarOperator( String type, TabrisActivity activity, Function<Activity, SystemBar> factory ) {
    this.type = type;
    this.activity = activity;
    this.factory = factory;
  }

  @NonNull
  @Override
  public String getType() {
    return type;
  }

  @NonNull
  @Override
  public SystemBar create( @NonNull String id, @NonNull Properties properties ) {
    // The id and create properties are not used; the display mode is applied only by set.
    return factory.apply( activity );
  }

  @Override
  public void set( @NonNull SystemBar systemBar, @NonNull Properties properties ) {
    // A set call without displayMode leaves the bar's current mode as it is.
    if( properties.hasProperty( PROP_DISPLAY_MODE ) ) {
      systemBar.setDisplayMode( properties.getString( PROP_DISPLAY_MODE ) );
    }
  }

  @Override
  public Object get( @NonNull SystemBar systemBar, @NonNull String property ) {
    return PROP_DISPLAY_MODE.equals( property ) ? systemBar.getDisplayMode() : null;
  }
}
