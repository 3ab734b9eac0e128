package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.widget.CompoundButton

import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeCheckedChangedListener

internal class CheckedProperty(private val tabrisContext: TabrisContext) : Property<CompoundButton, Boolean>("checked", Boolean::class) {

  override fun get(button: CompoundButton) = button.isChecked

  override fun set(button: CompoundButton, checked: Boolean) {
    // Temporarily remove the listener to avoid event-loops - the checkbox state is set due to a
    // change on the client side so we don't want to send a matching event to the client
    button.setOnCheckedChangeListener(null)
    button.isChecked = checked
    // Restores the same composite listener that postCreate registered under this id; if the button
    // has no remote object or no listener was registered, the button is left without a listener.
    val id = tabrisContext.objectRegistry.getRemoteObjectForObject(button)?.id
    button.setOnCheckedChangeListener(tabrisContext.listenerRegistry
        .findListener(id, CompositeCheckedChangedListener::class.java))
  }
}
