package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

/**
 * Handler for "tabris.Composite" and the base of the handlers whose views are composites; it has
 * the view properties only.
 */
open class CompositeHandler<T : Composite>(private val activity: Activity, tabrisContext: TabrisContext) : ViewHandler<T>(tabrisContext) {

  override val type: String = "tabris.Composite"

  /**
   * The unchecked cast holds only while T is Composite itself; a handler whose T is a subclass of
   * Composite has to override create.
   */
  @Suppress("UNCHECKED_CAST")
  override fun create(id: String, properties: V8Object): T = Composite(activity) as T
}
