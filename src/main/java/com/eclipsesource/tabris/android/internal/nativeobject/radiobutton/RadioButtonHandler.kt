/*
 * Creates native radio buttons for the "tabris.RadioButton" type, reusing the compound button
 * handler's properties and behavior. Each button measures with its specs passed through the
 * unconstrain helpers, and its text starts at the leading edge and is vertically centered.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.radiobutton

import android.app.Activity
import android.support.v7.widget.AppCompatRadioButton
import android.view.Gravity
import android.widget.RadioButton
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton.CompoundButtonHandler
import com.eclipsesource.tabris.android.internal.operator.ButtonTransformationMethod
import com.eclipsesource.v8.V8Object

open class RadioButtonHandler(
    private val activity: Activity,
    tabrisContext: TabrisContext
) : CompoundButtonHandler<RadioButton>(activity, tabrisContext) {

    override val type: String
        get() = "tabris.RadioButton"

    override val properties: List<Property<*, *>> by lazy {
        // Computed on first access and cached per handler; every inherited property whose name is
        // "alignment" is removed from the list.
        super.properties.filterNot { it.name == "alignment" }
    }

    override fun create(id: String, properties: V8Object): AppCompatRadioButton {
        return object : AppCompatRadioButton(activity) {
            override fun onMeasure(widthSpec: Int, heightSpec: Int) {
                super.onMeasure(unconstrainWidthSpec(widthSpec),
                        unconstrainHeightSpec(heightSpec))
            }
        }.apply {
            // START rather than LEFT follows the layout direction, so in right-to-left locales the
            // text sits at the right edge.
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            transformationMethod = ButtonTransformationMethod()
        }
    }
}
