/*
 * Exposes a popover's "width" as a float: setting converts the value to pixels and rounds it to an
 * Int, getting converts pixels back, and null stays null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.popover

import android.content.Context
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.FloatProperty
import kotlin.math.roundToInt

class WidthProperty(context: Context) : FloatProperty<Popover>("width",
        { popover, value -> popover.width = value?.let { it.toPixel(context).roundToInt() } },
        { popover -> popover.width?.let { it.toDip(context) } })
