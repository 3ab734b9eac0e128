package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;

/**
 * Highlights a view while it is touched, for API levels below 23 where views have no foreground
 * for a ripple: the theme's colorControlHighlight is laid over the view from the down event until
 * the touch ends.
 */
public class ShowTouchListener implements TabrisOnTouchListener {

  private final Activity activity;
  private Drawable highlight;

  public ShowTouchListener( Activity activity, TabrisContext tabrisContext ) {
    this.activity = activity;
  }

  /**
   * Never consumes the event.
   */
  @Override
  public boolean onTouch( View view, MotionEvent motionEvent ) {
    switch( motionEvent.getActionMasked() ) {
      case MotionEvent.ACTION_DOWN:
        // Only one highlight is tracked per listener. A new down first removes the previous one.
        showHighlight( view );
      break;
      // Moving outside the view keeps the highlight until up or cancel.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        hideHighlight( view );
      break;
    }
    // Returning false leaves clicks and other touch handling of the view working.
    return false;
  }

  private void showHighlight( View view ) {
    // Removes a highlight left by a down that got no up or cancel, so overlays do not pile up.
    hideHighlight( view );
    int colorResId = ThemeUtil.getAttrResId( activity, R.attr.colorControlHighlight );
    highlight = new ColorDrawable( ContextCompat.getColor( activity, colorResId ) );
    // Sized to the view at the moment of the down. A resize during the touch is not followed.
    highlight.setBounds( 0, 0, view.getWidth(), view.getHeight() );
    view.getOverlay().add( highlight );
  }

  private void hideHighlight( View view ) {
    if( highlight != null ) {
      view.getOverlay().remove( highlight );
      highlight = null;
    }
  }
}
