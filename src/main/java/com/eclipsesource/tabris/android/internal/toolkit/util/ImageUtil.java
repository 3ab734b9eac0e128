/*
 * Turns a TabrisBitmapDrawable into a fixed-size list of its url, width and height, with each
 * bound passed through the toolkit's divideByDensityFactor; any other drawable, null included,
 * yields null.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.eclipsesource.tabris.android.IWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.TabrisBitmapDrawable;

import java.util.Arrays;
import java.util.List;

public class ImageUtil {

  public static List<Object> drawableToImageTuple(IWidgetToolkit widgetToolkit, Drawable drawable) {
    List<Object> image = null;
    if (drawable instanceof TabrisBitmapDrawable) {
      TabrisBitmapDrawable bitmapDrawable = (TabrisBitmapDrawable) drawable;
      // The size comes from the drawable's current bounds, not from the bitmap, so it is zero
      // until bounds are set.
      Rect bounds = drawable.getBounds();
      image = Arrays.asList(bitmapDrawable.getUrl(),
        widgetToolkit.divideByDensityFactor(bounds.width()),
        widgetToolkit.divideByDensityFactor(bounds.height()));
    }
    return image;
  }
}
