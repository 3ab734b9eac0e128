/*
 * Exposes the activity's drawer layout to the client. Creating the drawer hands back the layout's
 * existing app drawer, the open and close calls drive it, and destroying it locks it closed. The
 * layout is looked up lazily and gets an OpenCloseListener on first access, so open and close
 * events only start once the handler has touched it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.app.Activity
import android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.replaceOrAdd
import com.eclipsesource.v8.V8Object

open class DrawerHandler(private val activity: Activity, tabrisContext: TabrisContext) : CompositeHandler<Composite>(activity, tabrisContext) {

  override val type: String = "tabris.Drawer"

  /**
   * The drawer has no settable parent, and its enabled property is served by EnabledProperty.
   */
  override val properties: List<Property<*, *>> by lazy {
    (super.properties.filterNot { it.name == "parent" }.replaceOrAdd(EnabledProperty(activity)))
  }

  private val drawerLayout: TabrisDrawerLayout by lazy {
    (activity.findViewById(R.id.tabris_drawer_layout) as TabrisDrawerLayout).also {
      it.addDrawerListener(OpenCloseListener())
    }
  }

  override fun create(id: String, properties: V8Object) = drawerLayout.appDrawer

  /**
   * Methods other than open and close return null instead of Unit.
   */
  override fun call(nativeObject: Composite, method: String, properties: V8Object): Unit? {
    return when (method) {
      "open" -> drawerLayout.openAppDrawer()
      "close" -> drawerLayout.closeAppDrawer()
      else -> null
    }
  }

  override fun destroy(view: Composite) {
    super.destroy(view)
    drawerLayout.appDrawerLockMode = LOCK_MODE_LOCKED_CLOSED
  }
}
