/*
 * Keeps a map from each popover's composite to the Popover that owns it, filled in create and
 * emptied in destroy. The framework passes only the composite to every other method, so each one
 * finds its popover through that map. The inherited parent property is dropped from the list.
 * destroy dismisses the dialog before the inherited composite teardown runs.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.popover

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_PARENT
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_WIDTH
import com.eclipsesource.tabris.android.internal.nativeobject.FloatProperty
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.v8.V8Object

/**
 * Handler for "tabris.Popover". The popover's composite is what is registered, so views take the
 * popover's id as their parent; "width" goes to the popover through WidthProperty, and the
 * methods "open" and "close" show and dismiss it.
 */
class PopoverHandler(private val activity: Activity, tabrisContext: TabrisContext)
  : CompositeHandler<Composite>(activity, tabrisContext) {

  override val type = "tabris.Popover"

  /**
   * Entries exist only between create and destroy; the width accessors use getValue and throw for
   * a composite with no entry, while call uses a plain lookup and does nothing.
   */
  private val popovers = mutableMapOf<Composite, Popover>()
  private val widthProperty = WidthProperty(activity)

  override val properties: List<Property<*, *>> by lazy {
    super.properties.filterNot { it.name == PROP_PARENT } + FloatProperty<Composite>(PROP_WIDTH,
        { composite, width -> widthProperty.set(popovers.getValue(composite), width) },
        { composite -> widthProperty.get(popovers.getValue(composite)) })
  }

  override fun create(id: String, properties: V8Object): Composite {
    val popover = Popover(activity)
    popovers[popover.composite] = popover
    return popover.composite
  }

  /**
   * open and close return Unit when the popover exists and null when it does not; any other method
   * name returns null.
   */
  override fun call(nativeObject: Composite, method: String, properties: V8Object): Unit? {
    return when (method) {
      "open" -> popovers[nativeObject]?.show()
      "close" -> popovers[nativeObject]?.dismiss()
      else -> null
    }
  }

  override fun destroy(view: Composite) {
    // remove gives null for a composite that is not in the map, so dismiss is skipped for it.
    popovers.remove(view)?.dismiss()
    super.destroy(view)
  }
}
