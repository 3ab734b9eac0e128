/*
 * Binds "trackOnColor": an array value is converted to a color int for the Switch's on-state
 * track, and null is passed on as null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.toolkit.view.Switch

object TrackOnColorProperty : V8ArrayProperty<Switch>("trackOnColor",
        { switch, value -> switch.setTrackOnColor(value?.let { it.toColorInt() }) }
)
