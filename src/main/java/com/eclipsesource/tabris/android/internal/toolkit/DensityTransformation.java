package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.squareup.picasso.Transformation;

/**
 * Marks the bitmap as made for the given scale factor, e.g. 2 for an image with two pixels per dp.
 * The pixels stay as they are: a drawable of the bitmap scales it to the screen density when it
 * is drawn, so the result does not depend on the display and may be kept in the memory cache.
 */
public class DensityTransformation implements Transformation {

  private final float scaleFactor;

  public DensityTransformation( float scaleFactor ) {
    this.scaleFactor = scaleFactor;
  }

  @Override
  public Bitmap transform( Bitmap source ) {
    // DENSITY_DEFAULT is 160, so scale factor 2 gives 320 and 1.5 gives 240.
    source.setDensity( Math.round( DisplayMetrics.DENSITY_DEFAULT * scaleFactor ) );
    return source;
  }

  @Override
  public String key() {
    // The key holds the factor, so cached results of different factors are kept apart.
    return "density(" + scaleFactor + ")";
  }
}
