/*
 * Maps the drawer's enabled property onto the lock mode of the activity drawer layout's app
 * drawer.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.app.Activity
import android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
import android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.nativeobject.BooleanProperty
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

class EnabledProperty(activity: Activity) : BooleanProperty<Composite>("enabled") {

  /**
   * The layout is found lazily, so it must already be in the activity when the property is first
   * set.
   */
  private val drawerLayout: TabrisDrawerLayout by lazy {
    activity.findViewById(R.id.tabris_drawer_layout) as TabrisDrawerLayout
  }

  override fun set(composite: Composite, enabled: Boolean?) {
    // Only true unlocks; false and null both keep the drawer locked closed.
    drawerLayout.appDrawerLockMode = if (enabled == true) LOCK_MODE_UNLOCKED else LOCK_MODE_LOCKED_CLOSED
  }
}
