package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.SwitchCompat;

import com.eclipsesource.tabris.android.R;

/**
 * A switch whose thumb and track can be colored separately for the on and off state. A null color
 * restores the theme's color for that state; when both colors of a part are null the part gets
 * back its original drawable.
 */
public class Switch extends SwitchCompat {

  /**
   * The track's theme color is drawn at this share of its alpha; e.g. an opaque color (alpha 255)
   * becomes alpha 77 (255 * 0.3 = 76.5, rounded).
   */
  private static final float TRACK_ALPHA_FACTOR = 0.3f;

  private final Drawable.ConstantState defaultThumbState;
  private final Drawable.ConstantState defaultTrackState;
  private final Drawable defaultThumb;
  private final Drawable defaultTrack;
  private Integer thumbOnColor;
  private Integer thumbOffColor;
  private Integer trackOnColor;
  private Integer trackOffColor;

  public Switch( Context context ) {
    super( context );
    // The theme's drawables are kept as they are now, so they can be restored after tinting.
    defaultThumb = getThumbDrawable();
    defaultTrack = getTrackDrawable();
    // A drawable without a constant state cannot be copied, so copyDrawable then hands back this
    // same instance and the tint lands on it.
    defaultThumbState = defaultThumb == null ? null : defaultThumb.getConstantState();
    defaultTrackState = defaultTrack == null ? null : defaultTrack.getConstantState();
  }

  public void setThumbOnColor( Integer color ) {
    thumbOnColor = color;
    updateThumb();
  }

  public void setThumbOffColor( Integer color ) {
    thumbOffColor = color;
    updateThumb();
  }

  public void setTrackOnColor( Integer color ) {
    trackOnColor = color;
    updateTrack();
  }

  public void setTrackOffColor( Integer color ) {
    trackOffColor = color;
    updateTrack();
  }

  private void updateThumb() {
    // A fresh copy of the original drawable is tinted, so the original stays untouched.
    setThumbDrawable( copyDrawable( defaultThumb, defaultThumbState ) );
    // With neither color set no tint list is applied, so the copy shows the theme's own coloring.
    if( thumbOnColor != null || thumbOffColor != null ) {
      int onColor = thumbOnColor != null ? thumbOnColor : getThemeColor( R.attr.colorControlActivated );
      int offColor = thumbOffColor != null ? thumbOffColor : getThemeColor( R.attr.colorSwitchThumbNormal );
      setThumbTintList( createColorStateList( onColor, offColor ) );
    }
    // Gives the new drawable the current checked state instead of waiting for the next state
    // change.
    refreshDrawableState();
  }

  private void updateTrack() {
    setTrackDrawable( copyDrawable( defaultTrack, defaultTrackState ) );
    if( trackOnColor != null || trackOffColor != null ) {
      int onColor = trackOnColor != null
        ? trackOnColor
        : multiplyAlpha( getThemeColor( R.attr.colorControlActivated ), TRACK_ALPHA_FACTOR );
      int offColor = trackOffColor != null
        ? trackOffColor
        : multiplyAlpha( getThemeColor( android.R.attr.colorForeground ), TRACK_ALPHA_FACTOR );
      setTrackTintList( createColorStateList( onColor, offColor ) );
    }
    refreshDrawableState();
  }

  private Drawable copyDrawable( Drawable drawable, Drawable.ConstantState constantState ) {
    return constantState == null ? drawable : constantState.newDrawable( getResources() );
  }

  /**
   * The empty state set matches every state, so it has to follow state_checked; the first matching
   * entry wins.
   */
  private static ColorStateList createColorStateList( int onColor, int offColor ) {
    return new ColorStateList( new int[][] {
                                 new int[] { android.R.attr.state_checked },
                                 new int[ 0 ]
                               },
                               new int[] { onColor, offColor } );
  }

  private int getThemeColor( int attr ) {
    TypedArray typedArray = getContext().obtainStyledAttributes( new int[] { attr } );
    try {
      // Some of these attributes refer to color state lists; their default color is used.
      ColorStateList colors = typedArray.getColorStateList( 0 );
      // A theme without the attribute yields transparent.
      return colors == null ? Color.TRANSPARENT : colors.getDefaultColor();
    } finally {
      typedArray.recycle();
    }
  }

  /**
   * Keeps red, green and blue and scales only alpha; e.g. 0xFF336699 with 0.3 becomes 0x4D336699.
   */
  private static int multiplyAlpha( int color, float factor ) {
    return ColorUtils.setAlphaComponent( color, Math.round( Color.alpha( color ) * factor ) );
  }
}
