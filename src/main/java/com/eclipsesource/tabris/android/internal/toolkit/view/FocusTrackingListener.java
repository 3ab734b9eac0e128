package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.TabrisActivity;

/**
 * One instance serves all views of the app. As focus listener it sends "focus" and "blur" to the
 * remote object of the view; as touch listener it takes the focus away from the focused view, and
 * hides the keyboard, when a view that cannot take focus itself is touched.
 */
public class FocusTrackingListener implements TabrisOnTouchListener, View.OnFocusChangeListener {

  private final TabrisActivity activity;

  public FocusTrackingListener( TabrisActivity activity ) {
    this.activity = activity;
  }

  @Override
  public void onFocusChange( View view, boolean hasFocus ) {
    RemoteObject remoteObject = activity.getRemoteObject( view );
    // Only registered views are reported; notify sends only when the event is listened to.
    if( remoteObject != null ) {
      remoteObject.notify( hasFocus ? "focus" : "blur" );
    }
  }

  /**
   * Never consumes the event.
   */
  @Override
  public boolean onTouch( View view, MotionEvent motionEvent ) {
    // Only on the down event, once per gesture; a view focusable in touch mode takes the focus
    // itself.
    if( motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && !view.isFocusableInTouchMode() ) {
      View focusedView = activity.getCurrentFocus();
      // Touching the focused view itself leaves its focus alone.
      if( focusedView != null && focusedView != view ) {
        focusedView.clearFocus();
        hideKeyboard( focusedView );
      }
    }
    // Returning false lets the other listeners and the view handle the touch as usual.
    return false;
  }

  private void hideKeyboard( View focusedView ) {
    InputMethodManager inputMethodManager
      = ( InputMethodManager )activity.getSystemService( Context.INPUT_METHOD_SERVICE );
    // Without the service the keyboard is left as it is.
    if( inputMethodManager != null ) {
      inputMethodManager.hideSoftInputFromWindow( focusedView.getWindowToken(), 0 );
    }
  }
}
