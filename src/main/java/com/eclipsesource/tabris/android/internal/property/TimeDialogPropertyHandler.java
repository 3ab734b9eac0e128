/*
 * Applies incoming properties to a TimeDialog, forwarding only the "date" value to the dialog.
 */
package com.eclipsesource.tabris.android.internal.property;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.Properties;
import com.eclipsesource.tabris.android.PropertyHandlerAdapter;
import com.eclipsesource.tabris.android.internal.toolkit.view.TimeDialog;

public class TimeDialogPropertyHandler extends PropertyHandlerAdapter<TimeDialog> {

  @Override
  public void set( @NonNull TimeDialog timeDialog, @NonNull Properties properties ) {
    // Walks only the keys actually sent, so setDate runs just when "date" is present and every
    // other key is skipped because the switch has no other case.
    for( String propertyName : properties.getAll().keySet() ) {
      switch( propertyName ) {
        case "date":
          timeDialog.setDate( properties.getLong( "date" ) );
      }
    }
  }

}
