package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_TITLE
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

/**
 * Handler for "tabris.NavigationView": the toolbar's title and title color. Pages join its stack
 * through PageHandler, the navigation action through ActionHandler.
 */
class NavigationViewHandler(private val activity: Activity, tabrisContext: TabrisContext)
  : ViewHandler<NavigationView>(tabrisContext) {

  override val type = "tabris.NavigationView"

  /**
   * Built on first use, so super.properties is read only once the handler is fully constructed.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(
        TitleTextColorProperty,
        StringProperty<NavigationView>(PROP_TITLE, { view, title -> view.toolbar.title = title }, { it.toolbar.title?.toString() }))
  }

  override fun create(id: String, properties: V8Object) = NavigationView(activity)

  /**
   * The pages sit in the stack layout, so they are destroyed besides the direct children.
   */
  override fun destroy(view: NavigationView) {
    // This runs before super.destroy, while the pages are still in the stack layout.
    destroyChildren(view.stackLayout)
    super.destroy(view)
  }
}
