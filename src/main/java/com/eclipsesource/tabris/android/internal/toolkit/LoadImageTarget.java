/*
 * Picasso target that forwards one load result to an ImageProviderListener. It shares the
 * provider's list of pending targets and removes itself from that list before notifying the
 * listener, which ends the strong reference the list held. Successful bitmaps are wrapped so the
 * drawable still carries the requested URL.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.eclipsesource.tabris.android.internal.ParamCheck;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

class LoadImageTarget implements Target {

  private final Resources resources;
  private final List<Target> targets;
  private final ImageProvider.ImageProviderListener listener;
  private final String url;

  LoadImageTarget( Resources resources, List<Target> targets, String url, ImageProvider.ImageProviderListener listener ) {
    ParamCheck.notNull( resources, Resources.class );
    ParamCheck.notNull( targets, List.class );
    ParamCheck.notNull( listener, ImageProvider.ImageProviderListener.class );
    ParamCheck.notNull( url, "url" );
    this.resources = resources;
    this.targets = targets;
    this.url = url;
    this.listener = listener;
  }

  @Override
  public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from ) {
    // List.remove uses equals, which compares only listener and URL, so the first entry with the
    // same listener and URL is removed, not necessarily this instance.
    targets.remove( this );
    listener.onImageLoaded( new TabrisBitmapDrawable( resources, bitmap, url ) );
  }

  @Override
  public void onBitmapFailed( Drawable errorDrawable ) {
    targets.remove( this );
    listener.onImageFailed( errorDrawable );
  }

  @Override
  public void onPrepareLoad( Drawable placeHolderDrawable )
  {
  }

  public String getUrl() {
    return url;
  }

  /**
   * Equality and the hash use only the listener and the URL; resources and the shared list are
   * ignored.
   */
  @Override
  public boolean equals( Object o ) {
    boolean result = true;
    if( this != o ) {
      result = false;
      if( o != null && getClass() == o.getClass() ) {
        LoadImageTarget that = ( LoadImageTarget )o;
        result = listener.equals( that.listener ) && url.equals( that.url );
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    int result = listener.hashCode();
    result = 31 * result + url.hashCode();
    return result;
  }
}
