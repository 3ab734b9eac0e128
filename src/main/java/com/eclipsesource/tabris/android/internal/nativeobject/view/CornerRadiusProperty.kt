package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.graphics.Outline
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.view.View
import android.view.ViewOutlineProvider
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.FloatProperty

object CornerRadiusProperty : FloatProperty<View>("cornerRadius", {
  /**
   * Outlines exist only from Lollipop on; on older versions the value is ignored. The view is
   * clipped to a rounded rectangle of its current size for a positive radius, and null removes
   * the outline.
   */
  if (SDK_INT >= LOLLIPOP) {
    if (it != null) {
      // The radius is fixed in px here, but the view's size is read whenever the outline is asked
      // for, so the outline follows resizes.
      val radius = it.toPixel(this)
      // A radius of 0 or less keeps the provider and turns clipping off.
      clipToOutline = it > 0
      outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
          outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
      }
    } else {
      clipToOutline = false
      outlineProvider = null
    }
  }
})
