/*
 * Applies the refresh settings of a RefreshComposite after the base view properties, touching each
 * setting only when its key is present.
 */
package com.eclipsesource.tabris.android.internal.property

import android.app.Activity
import com.eclipsesource.tabris.android.Properties
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.ViewPropertyHandler
import com.eclipsesource.tabris.android.internal.toolkit.view.RefreshComposite

class RefreshCompositePropertyHandler(activity: Activity, tabrisContext: TabrisContext) : ViewPropertyHandler<RefreshComposite>(activity, tabrisContext) {

  override fun set(refreshComposite: RefreshComposite, properties: Properties) {
    super.set(refreshComposite, properties)
    // A present value is cast to Boolean, and a missing key leaves the current state unchanged.
    properties.all["refreshEnabled"]?.let { refreshComposite.isEnabled = it as Boolean }
    properties.all["refreshIndicator"]?.let { refreshComposite.isRefreshing = it as Boolean }
  }
}
