/*
 * Creates the toolkit Switch view for the "tabris.Switch" type and adds four color properties to
 * the inherited compound button properties, covering the thumb and the track in the on and off
 * states.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton.CompoundButtonHandler
import com.eclipsesource.tabris.android.internal.toolkit.view.Switch
import com.eclipsesource.v8.V8Object

class SwitchHandler(
        private val activity: Activity,
        tabrisContext: TabrisContext
) : CompoundButtonHandler<Switch>(activity, tabrisContext) {

    override val type: String
        get() = "tabris.Switch"

    override val properties: List<Property<*, *>> by lazy {
        // Evaluated once on first access; the color properties are appended after the inherited
        // entries, and the inherited list is left as it is.
        super.properties + listOf(ThumbOnColorProperty,
                ThumbOffColorProperty,
                TrackOnColorProperty,
                TrackOffColorProperty
        )
    }

    override fun create(id: String, properties: V8Object): Switch {
        return Switch(activity)
    }
}
