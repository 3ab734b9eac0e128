/*
 * Extends the composite handling for pages by putting its own parent property in the list. An id
 * that resolves to a NavigationView adds the page to that view's stack layout, and any other id
 * goes to the ordinary ParentProperty. destroy depends on where the page sits: outside a
 * StackLayout it uses the composite destroy. Inside one, it hands removal to the stack with the
 * REMOVE_PAGE and DESTROY_CHILDREN actions, then drops the page's registry entry and listeners
 * itself.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_PARENT
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.replaceOrAdd
import com.eclipsesource.tabris.android.internal.nativeobject.view.ParentProperty
import com.eclipsesource.tabris.android.internal.toolkit.view.Page
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction.DESTROY_CHILDREN
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction.REMOVE_PAGE
import com.eclipsesource.v8.V8Object
import java.util.EnumSet

/**
 * Handler for "tabris.Page". A page whose parent is a NavigationView is pushed onto its stack;
 * destroying a stacked page pops it: it leaves with its transition, and its children are
 * destroyed when that ends.
 */
class PageHandler(private val activity: Activity, private val tabrisContext: TabrisContext)
  : CompositeHandler<Page>(activity, tabrisContext) {

  override val type = "tabris.Page"

  /**
   * Kept so that parents other than a NavigationView still get the standard parent handling.
   */
  private val parentProperty = ParentProperty(tabrisContext)

  override val properties: List<Property<*, *>> by lazy {
    super.properties.replaceOrAdd(StringProperty<Page>(PROP_PARENT, { page, id ->
      val navigationView = id?.let { tabrisContext.objectRegistry.getObject(it, NavigationView::class.java) }
      if (navigationView != null) {
        navigationView.stackLayout.addView(page)
      } else {
        // A null id also lands here, so the generic property decides what clearing the parent
        // means.
        parentProperty.set(page, id)
      }
    }))
  }

  override fun create(id: String, properties: V8Object) = Page(activity)

  override fun destroy(page: Page) {
    val stackLayout = page.parent as? StackLayout
    if (stackLayout == null) {
      super.destroy(page)
    } else {
      // The stack gets both finish actions rather than the page being destroyed here, so
      // destroying the children is left to the stack.
      stackLayout.removeView(page, EnumSet.of(REMOVE_PAGE, DESTROY_CHILDREN))
      // This cleanup runs at once, whatever the stack does with the page afterwards; a page with
      // no registered remote object skips it.
      tabrisContext.objectRegistry.getRemoteObjectForObject(page)?.id?.let {
        tabrisContext.objectRegistry.unregister(it)
        tabrisContext.listenerRegistry.unregisterAllListeners(it)
      }
    }
  }
}
