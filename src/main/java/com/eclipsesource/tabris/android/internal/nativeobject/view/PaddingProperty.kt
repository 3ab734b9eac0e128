/*
 * Applies a JavaScript padding object to a view, converting each side with toPixel and rounding
 * it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.internal.ktx.getDoubleOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.V8ObjectProperty
import com.eclipsesource.v8.V8Object
import kotlin.math.roundToInt

object PaddingProperty : V8ObjectProperty<View>("padding") {

    override fun set(view: View, padding: V8Object?) {
        view.setPadding(getPadding(padding, "left", view.paddingLeft, view),
                getPadding(padding, "top", view.paddingTop, view),
                getPadding(padding, "right", view.paddingRight, view),
                getPadding(padding, "bottom", view.paddingBottom, view))
    }

    /**
     * A null padding object resets all four sides to 0. A side missing from a non-null object
     * keeps the view's current padding, so {left: 4} changes only the left side.
     */
    private fun getPadding(padding: V8Object?, property: String, defaultPadding: Int, view: View) =
        if (padding != null) {
            padding.getDoubleOrNull(property)?.let {
                it.toPixel(view).roundToInt()
            } ?: defaultPadding
        } else {
            0
        }
}
