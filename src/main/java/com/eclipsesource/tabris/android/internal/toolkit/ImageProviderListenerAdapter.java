/*
 * Listener with empty callbacks, so subclasses override only the events they need.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.drawable.Drawable;

public class ImageProviderListenerAdapter implements ImageProvider.ImageProviderListener {

  @Override
  public void onImageLoaded( Drawable drawable ) {
  }

  @Override
  public void onImageFailed( Drawable errorDrawable ) {
  }
}
