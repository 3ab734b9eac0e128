@file:JvmName("TintColorPropertyKt")

package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.graphics.Color
import android.support.v4.graphics.ColorUtils

import kotlin.math.roundToInt

internal const val DISABLED_ALPHA_FACTOR = 0.2f

internal const val RIPPLE_ALPHA_FACTOR = 0.25f

/**
 * Scales only the alpha channel, rounding to the nearest step. Example: alpha 255 with factor 0.2
 * gives 51, with 0.25 gives 64.
 */
internal fun multiplyAlpha(color: Int, factor: Float): Int {
  return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * factor).roundToInt())
}
