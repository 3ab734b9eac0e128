package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

/**
 * A ripple in the given color for the foreground of a view. The mask keeps the ripple within the
 * view's bounds.
 */
@TargetApi( Build.VERSION_CODES.LOLLIPOP )
public class TabrisRippleDrawable extends RippleDrawable {

  public TabrisRippleDrawable( int color ) {
    // No content is drawn beneath the ripple. The mask's color is never shown; it is opaque over
    // the whole bounds, so the ripple fills the view and stays inside it.
    super( ColorStateList.valueOf( color ), null, new ColorDrawable( Color.WHITE ) );
  }
}
