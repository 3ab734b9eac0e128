/*
 * Builds a compound button's tint list from two color properties, default and checked. Each color
 * is kept as a view tag, so setting one still combines with the other's last value. Disabled
 * states use the same colors at a fifth of their alpha, and a ripple background is recolored to
 * match at a quarter of the alpha.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.annotation.TargetApi
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.support.v4.graphics.ColorUtils
import android.support.v4.widget.CompoundButtonCompat
import android.widget.CompoundButton

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.v8.V8Array

import kotlin.math.roundToInt

internal const val DISABLED_ALPHA_FACTOR = 0.2f

internal const val RIPPLE_ALPHA_FACTOR = 0.25f

/**
 * Only the alpha channel is scaled, then rounded: an opaque alpha of 255 becomes 64 with 0.25 and
 * 51 with 0.2.
 */
internal fun multiplyAlpha(color: Int, factor: Float): Int {
  return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * factor).roundToInt())
}

internal class TintColorProperty(name: String, private val colorState: Int) : Property<CompoundButton, V8Array?>(name, V8Array::class) {

  override fun set(button: CompoundButton, tintColor: V8Array?) {
    // A null value clears this tag, and when both tags end up null the tint list is removed
    // instead of rebuilt.
    button.setTag(colorState, tintColor?.toColorInt())
    val defaultColor = button.getTag(R.id.color_state_default)
    val checkedColor = button.getTag(R.id.color_state_checked)
    if (defaultColor == null && checkedColor == null) {
      CompoundButtonCompat.setButtonTintList(button, null)
    } else {
      val context = button.context
      // Without a default color the theme's colorControlNormal is used, and a missing checked
      // color falls back to the unchecked one.
      val colorUnchecked = defaultColor as? Int ?: ThemeUtil.getColorValue(context, R.attr.colorControlNormal)
      val colorChecked = checkedColor as? Int ?: colorUnchecked
      // The two helpers take the colors in opposite orders.
      updateRippleColor(button, colorChecked, colorUnchecked)
      updateTintColor(button, colorUnchecked, colorChecked)
    }
  }

  private fun updateTintColor(button: CompoundButton, colorDefault: Int, colorChecked: Int) {
    // Entries are matched top to bottom and the first match wins, so the disabled rows must come
    // before the plain checked row.
    CompoundButtonCompat.setButtonTintList(button, ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(0)
        ),
        intArrayOf(
            multiplyAlpha(colorChecked, DISABLED_ALPHA_FACTOR),
            multiplyAlpha(colorDefault, DISABLED_ALPHA_FACTOR),
            colorChecked,
            colorDefault
        )
    ))
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private fun updateRippleColor(button: CompoundButton, colorChecked: Int, colorUnchecked: Int) {
    // The drawable is mutated so the new color stays on this button's drawable, and a background
    // that is not a ripple is left unchanged.
    val drawable = button.background.mutate() as? RippleDrawable
    drawable?.setColor(ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(0)),
        intArrayOf(
            multiplyAlpha(colorChecked, RIPPLE_ALPHA_FACTOR),
            multiplyAlpha(colorUnchecked, RIPPLE_ALPHA_FACTOR)
        )
    ))
  }
}
