package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A time picker shown as a dialog fragment. A picked time is sent as "select" {date}, the date
 * given with setDate (or now) with the picked hour and minute, in milliseconds. Every dismissal,
 * picked or cancelled, sends "close".
 */
public class TimeDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

  private static final String EVENT_SELECT = "select";
  private static final String EVENT_CLOSE = "close";
  private static final String PROP_DATE = "date";

  /**
   * Null means now.
   */
  private Long date;

  public void setDate( Long date ) {
    this.date = date;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog( Bundle savedInstanceState ) {
    Calendar calendar = createCalendar();
    // The picker starts at the hour and minute of the date, in 12- or 24-hour form as the device
    // is set.
    return new TimePickerDialog( getActivity(),
                                 this,
                                 calendar.get( Calendar.HOUR_OF_DAY ),
                                 calendar.get( Calendar.MINUTE ),
                                 DateFormat.is24HourFormat( getActivity() ) );
  }

  private Calendar createCalendar() {
    // The date is read in the default time zone.
    Calendar calendar = Calendar.getInstance();
    if( date != null ) {
      calendar.setTimeInMillis( date );
    }
    return calendar;
  }

  @Override
  public void onTimeSet( TimePicker view, int hourOfDay, int minute ) {
    Calendar calendar = createCalendar();
    // Date, seconds and milliseconds are kept; e.g. a date at 10:15:30.250 with 14:05 picked sends
    // 14:05:30.250 on the same day.
    calendar.set( Calendar.HOUR_OF_DAY, hourOfDay );
    calendar.set( Calendar.MINUTE, minute );
    Map<String, Object> properties = new HashMap<>();
    properties.put( PROP_DATE, calendar.getTimeInMillis() );
    notifyRemoteObject( EVENT_SELECT, properties );
  }

  @Override
  public void onDismiss( DialogInterface dialog ) {
    super.onDismiss( dialog );
    notifyRemoteObject( EVENT_CLOSE, null );
  }

  /**
   * A dialog that was never shown has no fragment manager and nothing to dismiss.
   */
  @Override
  public void dismiss() {
    if( getFragmentManager() != null ) {
      super.dismiss();
    }
  }

  private void notifyRemoteObject( String event, Map<String, Object> properties ) {
    FragmentActivity activity = getActivity();
    // The dismissal of a destroyed dialog can arrive after the fragment has left the activity, or
    // after the dialog was unregistered; then nobody is told.
    if( activity != null ) {
      // The cast needs the hosting activity to be a TabrisActivity.
      RemoteObject remoteObject = ( ( TabrisActivity )activity ).getRemoteObject( this );
      if( remoteObject != null ) {
        remoteObject.notify( event, properties );
      }
    }
  }
}
