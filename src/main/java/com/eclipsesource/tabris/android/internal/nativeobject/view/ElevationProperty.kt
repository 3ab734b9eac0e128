/*
 * Sets a view's elevation from the "elevation" float converted with toPixel; null resets it to 0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.view.View
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.FloatProperty

object ElevationProperty : FloatProperty<View>("elevation", {
  /**
   * View.elevation exists only from API 21, so older devices ignore the value.
   */
  if (SDK_INT >= LOLLIPOP) {
    elevation = it?.toPixel(this) ?: 0f
  }
})
