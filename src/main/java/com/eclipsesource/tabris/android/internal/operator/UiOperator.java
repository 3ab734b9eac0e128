/*
 * Binds "tabris.Ui" to the activity's existing root layout instead of building a new object.
 */
package com.eclipsesource.tabris.android.internal.operator;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.AbstractOperator;
import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.ParamCheck;

public class UiOperator extends AbstractOperator {

  private static final String TYPE = "tabris.Ui";
  private TabrisActivity activity;

  public UiOperator( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
  }

  @Override
  @NonNull
  public String getType() {
    return TYPE;
  }

  @NonNull
  @Override
  public Object create( @NonNull String id, @NonNull Properties properties ) {
    // Nothing is created: this returns whatever the activity reports as its root layout and
    // ignores both the id and the properties.
    return this.activity.getRootLayout();
  }

}
