package com.eclipsesource.tabris.android.internal.operator;

import static com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_DISPLAY_MODE;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.StatusBar;

/**
 * Operator for "tabris.StatusBar": the status bar's "displayMode". The StatusBar is registered like
 * every created object, so SystemUIChangeListener finds it to apply its flags again.
 */
public class StatusBarOperator extends AbstractOperator<StatusBar> {

  private static final String TYPE = "tabris.StatusBar";
  private final TabrisActivity activity;

  public StatusBarOperator( TabrisActivity activity ) {
    this.activity = activity;
  }

  @NonNull
  @Override
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public StatusBar create( @NonNull String id, @NonNull Properties properties ) {
    return new StatusBar( activity );
  }

  @Override
  public void set( @NonNull StatusBar statusBar, @NonNull Properties properties ) {
    if( properties.hasProperty( PROP_DISPLAY_MODE ) ) {
      statusBar.setDisplayMode( properties.getString( PROP_DISPLAY_MODE ) );
    }
  }

  @Override
  public Object get( @NonNull StatusBar statusBar, @NonNull String property ) {
    return PROP_DISPLAY_MODE.equals( property ) ? statusBar.getDisplayMode() : null;
  }
}
