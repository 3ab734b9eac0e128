/*
 * Relaxes a measure spec to UNSPECIFIED for views whose TabrisConstraintLayout target size is
 * WRAP_CONTENT, and returns any other spec unchanged.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisConstraintLayout;

public class MeasureUtil {

  public static int unconstrainWidthMeasureSpec(View view, int widthMeasureSpec){
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams instanceof TabrisConstraintLayout.LayoutParams){
      TabrisConstraintLayout.LayoutParams tabrisLayoutParams = (TabrisConstraintLayout.LayoutParams) layoutParams;
      // An UNSPECIFIED spec with size 0 lets the view take its content width with no limit from
      // the parent. Any other target width or layout params type keeps the incoming spec.
      if (tabrisLayoutParams.targetWidth == ViewGroup.LayoutParams.WRAP_CONTENT){
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      }
    }
    return widthMeasureSpec;
  }

  public static int unconstrainHeightMeasureSpec(View view, int heightMeasureSpec) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams instanceof TabrisConstraintLayout.LayoutParams){
      TabrisConstraintLayout.LayoutParams tabrisLayoutParams = (TabrisConstraintLayout.LayoutParams) layoutParams;
      // Same rule as for width, applied to targetHeight.
      if (tabrisLayoutParams.targetHeight == ViewGroup.LayoutParams.WRAP_CONTENT){
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      }
    }
    return heightMeasureSpec;
  }
}
