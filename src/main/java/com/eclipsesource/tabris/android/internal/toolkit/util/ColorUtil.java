package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Converts between color tuples [red, green, blue, alpha] with components from 0 to 255 and
 * Android color ints.
 */
public class ColorUtil {

  /**
   * Without a fourth element the color is opaque.
   */
  public static int colorTupleToInt(List<Integer> color) {
    int alpha = color.size() > 3 ? color.get(3) : 255;
    // [255, 0, 0] becomes 0xFFFF0000, opaque red.
    return Color.argb(alpha, color.get(0), color.get(1), color.get(2));
  }

  public static List<Integer> intToColorTuple(int color) {
    // Always four elements with alpha last, so the result is a valid input for colorTupleToInt.
    return Arrays.asList(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
  }
}
