package com.eclipsesource.tabris.android.internal.operator;

import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_DISPLAY_MODE;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.NavigationBar;

/**
 * Operator for "tabris.NavigationBar": the navigation bar's "displayMode". The NavigationBar is
 * registered like every created object, so SystemUIChangeListener finds it to apply its flags
 * again.
 */
public class NavigationBarOperator extends AbstractOperator<NavigationBar> {

  private static final String TYPE = "tabris.NavigationBar";
  private final TabrisActivity activity;

  public NavigationBarOperator( TabrisActivity activity ) {
    this.activity = activity;
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public NavigationBar create( @NonNull String id, @NonNull Properties properties ) {
    return new NavigationBar( activity );
  }

  @Override
  public void set( @NonNull NavigationBar navigationBar, @NonNull Properties properties ) {
    if( properties.hasProperty( PROP_DISPLAY_MODE ) ) {
      navigationBar.setDisplayMode( properties.getString( PROP_DISPLAY_MODE ) );
    }
  }

  @Override
  public Object get( @NonNull NavigationBar navigationBar, @NonNull String property ) {
    return PROP_DISPLAY_MODE.equals( property ) ? navigationBar.getDisplayMode() : null;
  }
}
