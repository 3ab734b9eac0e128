/*
 * Manages "tabris.Tab" objects: it creates Tab views, derives their property list from the
 * composite handler's, and detaches tabs from their folder when they are destroyed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.replaceOrAdd
import com.eclipsesource.v8.V8Object

internal open class TabHandler(private val activity: Activity, tabrisContext: TabrisContext)
  : CompositeHandler<Tab>(activity, tabrisContext) {

  override val type = "tabris.Tab"

  /**
   * Computed once, on first access. The inherited list loses layoutData, VisibleProperty goes in
   * through replaceOrAdd, and title, image and selectedImage are appended.
   */
  override val properties: List<Property<*, *>> by lazy {
    // tabs do not take the inherited layoutData property
    val tabProperties = super.properties.filterNot { it.name == "layoutData" }

    tabProperties
        .replaceOrAdd(VisibleProperty)
        .plus(listOf(
            TitleProperty,
            ImageProperty(tabrisContext),
            SelectedImageProperty(tabrisContext))
        )
  }

  override fun create(id: String, properties: V8Object) = Tab(activity)

  override fun destroy(tab: Tab) {
    // The tab is removed from its folder only while the activity is not finishing; the base
    // destroy runs either way.
    if (! activity.isFinishing) {
      tab.tabFolder?.removeView(tab)
    }
    super.destroy(tab)
  }
}
