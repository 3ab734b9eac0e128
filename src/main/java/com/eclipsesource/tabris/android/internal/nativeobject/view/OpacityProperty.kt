/*
 * Sets the view's alpha from the opacity value, using fully opaque 1.0 when it is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.internal.nativeobject.FloatProperty

object OpacityProperty : FloatProperty<View>(
    name = "opacity",
    setter = { view, value -> view.alpha = value ?: 1.0f }
)
