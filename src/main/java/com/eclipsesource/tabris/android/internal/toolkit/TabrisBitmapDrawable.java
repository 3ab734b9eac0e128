/*
 * Bitmap drawable that also keeps the URL it was loaded from. The URL must not be null, and getUrl
 * returns it so consumers can tell which image a drawable shows.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.eclipsesource.tabris.android.internal.ParamCheck;

public class TabrisBitmapDrawable extends BitmapDrawable {

  private final String url;

  public TabrisBitmapDrawable( Resources resources, Bitmap bitmap, String url ) {
    super( resources, bitmap );
    ParamCheck.notNull( url, "url" );
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
