package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads values of the current theme.
 */
public class ThemeUtil {

  /**
   * The resource id the theme attribute refers to, or 0 when it refers to none.
   */
  public static int getAttrResId(Context context, int attr) {
    // A one-element attribute array, so index 0 is the requested attribute.
    TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
    try {
      return typedArray.getResourceId(0, 0);
    } finally {
      // Recycled in finally so the TypedArray goes back even when reading throws.
      typedArray.recycle();
    }
  }

  /**
   * The color of the theme attribute; for a color state list its default color. 0 when the
   * attribute is not set.
   */
  public static int getColorValue(Context context, int attr) {
    TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
    try {
      return typedArray.getColor(0, 0);
    } finally {
      typedArray.recycle();
    }
  }

  /**
   * The resource id that attr has in the style the theme attribute styleAttr refers to, or 0.
   */
  public static int getResIdFromStyle(Context context, int styleAttr, int attr) {
    TypedValue styleValue = new TypedValue();
    // With resolveRefs true, references are followed to the final value.
    context.getTheme().resolveAttribute(styleAttr, styleValue, true);
    // A reference ends in resourceId; otherwise the value in data is taken as the style id.
    int styleResId = styleValue.resourceId != 0 ? styleValue.resourceId : styleValue.data;
    TypedArray typedArray = context.obtainStyledAttributes(styleResId, new int[]{attr});
    try {
      return typedArray.getResourceId(0, 0);
    } finally {
      typedArray.recycle();
    }
  }

  /**
   * The string resource of the activity's label, which is the application's label when the
   * activity has none of its own. 0 when the label is not a resource or there is none.
   */
  public static int getActivityLabelResId(Activity activity) {
    try {
      ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
      // The application's label resource serves when the activity has no label resource of its
      // own.
      return info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes;
    } catch (PackageManager.NameNotFoundException exception) {
      // Thrown when the component is not registered for the package.
      return 0;
    }
  }
}
