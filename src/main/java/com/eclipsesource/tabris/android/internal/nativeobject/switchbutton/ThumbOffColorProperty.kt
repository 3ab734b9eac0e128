/*
 * Binds "thumbOffColor": an array value is converted to a color int for the Switch's off-state
 * thumb, and null is passed on as null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.toolkit.view.Switch

object ThumbOffColorProperty : V8ArrayProperty<Switch>("thumbOffColor",
        { switch, value -> switch.setThumbOffColor(value?.let { it.toColorInt() }) }
)
