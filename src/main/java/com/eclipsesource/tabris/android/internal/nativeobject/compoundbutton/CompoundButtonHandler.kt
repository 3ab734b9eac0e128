/*
 * Gives compound buttons checked and tint color properties on top of the button handler, and
 * reports each check change to the button's remote object as a "select" event carrying "checked".
 * The listener is registered under the widget id, which is where CheckedProperty finds it again
 * when it restores the listener after a programmatic change.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.app.Activity
import android.support.annotation.CallSuper
import android.widget.CompoundButton

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.button.ButtonHandler
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeCheckedChangedListener

open class CompoundButtonHandler<T : CompoundButton>(activity: Activity, private val tabrisContext: TabrisContext) : ButtonHandler<T>(activity, tabrisContext) {

  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(
        CheckedProperty(tabrisContext),
        TintColorProperty("tintColor", R.id.color_state_default),
        TintColorProperty("checkedTintColor", R.id.color_state_checked)
    )
  }

  @CallSuper
  override fun postCreate(id: String, compoundButton: T) {
    super.postCreate(id, compoundButton)
    val compositeListener = CompositeCheckedChangedListener()
    // The remote object is looked up on every change, so nothing is sent once the button has no
    // remote object.
    compositeListener.addListener { _, isChecked ->
      tabrisContext.objectRegistry.getRemoteObjectForObject(compoundButton)?.notify("select", "checked", isChecked)
    }
    compoundButton.setOnCheckedChangeListener(compositeListener)
    tabrisContext.listenerRegistry.registerListener(id, compositeListener)
  }
}
