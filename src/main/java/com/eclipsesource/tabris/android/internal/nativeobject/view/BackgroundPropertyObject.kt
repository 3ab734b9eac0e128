package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.eclipsesource.tabris.android.internal.nativeobject.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil
import com.eclipsesource.v8.V8Object

/**
 * The drawables are made by the functions in BackgroundProperty.kt.
 */
object BackgroundProperty : V8ObjectProperty<View>("background") {

  override fun set(view: View, background: V8Object?) {
    // Null removes the background; a type other than "color" and "linearGradient" keeps it.
    if (background == null) {
      view.background = null
    } else {
      // A color and a gradient both replace the whole background, including an image set through
      // "backgroundImage".
      when (background.getString("type")) {
        "color" -> view.background = createColorDrawable(background)
        "linearGradient" -> view.background = createLinearGradient(background)
      }
    }
  }

  /**
   * Only a color background is reported, as an [r, g, b, a] tuple; any other background reads as
   * null.
   */
  override fun get(view: View): Any? = (view.background as? ColorDrawable)?.let { ColorUtil.intToColorTuple(it.color) }
}
