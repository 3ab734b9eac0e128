package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Resamples the bitmap by the given factor, so that one of its pixels is one screen pixel; the
 * factor is the screen density divided by the image's scale factor.
 */
public class PhysicalTransformation implements Transformation {

  private final float factor;

  public PhysicalTransformation( float factor ) {
    this.factor = factor;
  }

  @Override
  public Bitmap transform( Bitmap source ) {
    // A 100 px side with factor 1.5 becomes 150 px; a side that rounds to 0 is kept at 1, as a
    // bitmap needs at least one pixel each way.
    int width = Math.max( 1, Math.round( source.getWidth() * factor ) );
    int height = Math.max( 1, Math.round( source.getHeight() * factor ) );
    Bitmap result = Bitmap.createScaledBitmap( source, width, height, true );
    // Picasso requires the input to be recycled when a new bitmap is returned.
    if( result != source ) {
      source.recycle();
    }
    return result;
  }

  @Override
  public String key() {
    // The key holds the factor, so cached results of different factors are kept apart.
    return "physical(" + factor + ")";
  }
}
