/*
 * Applies a JavaScript transform object to a view's translation, rotation and scale; a null
 * transform leaves the view unchanged.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.V8ObjectProperty
import com.eclipsesource.v8.V8Object
import kotlin.math.PI

object TransformProperty : V8ObjectProperty<View>("transform") {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun set(view: View, transform: V8Object?) {
        if (transform != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // translationZ is only set on Lollipop and later; older devices ignore it, and
                // translations go through toPixel.
                view.translationZ = transform.getFloat("translationZ").toPixel(view)
            }
            view.translationX = transform.getFloat("translationX").toPixel(view)
            view.translationY = transform.getFloat("translationY").toPixel(view)
            // Rotations arrive in radians and are converted to the degrees that View expects, so
            // π/2 becomes 90.
            view.rotation = toDegrees(transform.getFloat("rotation"))
            view.rotationX = toDegrees(transform.getFloat("rotationX"))
            view.rotationY = toDegrees(transform.getFloat("rotationY"))
            // Scale falls back to 1 when the key is missing, so an absent scale keeps the view at
            // its natural size.
            view.scaleX = transform.getFloat("scaleX", 1f)
            view.scaleY = transform.getFloat("scaleY", 1f)
        }
    }

    private fun toDegrees(radiant: Float): Float {
        return (radiant * 180f / PI).toFloat()
    }
}
