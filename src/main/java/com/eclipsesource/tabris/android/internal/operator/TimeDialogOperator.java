/*
 * Maps the "tabris.TimeDialog" type onto TimeDialog objects. create builds an unconfigured dialog,
 * and one shared property handler applies its properties. call shows or dismisses the dialog
 * through the activity's support fragment manager. destroy also dismisses it, so removing the
 * object takes the dialog off screen.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandler;
import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.eclipsesource.tabris.android.internal.property.TimeDialogPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.TimeDialog;

public class TimeDialogOperator extends AbstractOperator<TimeDialog> {

  private static final String TYPE = "tabris.TimeDialog";
  private static final String METHOD_OPEN = "open";
  private static final String METHOD_CLOSE = "close";

  /**
   * Needed when "open" runs, to reach the support fragment manager; the constructor passes it
   * through ParamCheck.notNull.
   */
  private final AppCompatActivity activity;
  private final TimeDialogPropertyHandler propertyHandler;

  public TimeDialogOperator( AppCompatActivity activity ) {
    this.activity = ParamCheck.notNull( activity, Activity.class );
    this.propertyHandler = new TimeDialogPropertyHandler();
  }

  /**
   * The same handler instance is returned for every dialog, so it is shared across all of them.
   */
  @Override
  public PropertyHandler<TimeDialog> getPropertyHandler( @NonNull TimeDialog timeDialog ) {
    return this.propertyHandler;
  }

  @Override
  @NonNull
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public TimeDialog create( @NonNull String id, @NonNull Properties properties ) {
    // Neither the id nor the properties are read here; the dialog starts empty.
    return new TimeDialog();
  }

  @Override
  public Object call( @NonNull TimeDialog timeDialog, @NonNull String method, @NonNull Properties parameters ) {
    switch( method ) {
      case METHOD_OPEN:
        // The class name is used as the fragment tag, so every time dialog shows under the same
        // tag.
        timeDialog.show( this.activity.getSupportFragmentManager(), TimeDialog.class.getName() );
        break;
      case METHOD_CLOSE:
        timeDialog.dismiss();
        break;
    }
    return null;
  }

  @Override
  public void destroy( @NonNull TimeDialog timeDialog ) {
    timeDialog.dismiss();
  }

}
