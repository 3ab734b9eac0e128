package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty

class AbsoluteBoundsProperty(private val tabrisContext: TabrisContext) : V8ArrayProperty<View>("absoluteBounds") {
  /**
   * Left, top, width and height in dip, with left and top measured from the root layout's origin.
   */
  override fun get(view: View): List<Float> {
    val location = IntArray(2).also { view.getLocationInWindow(it) }
    val rootLocation = IntArray(2).also { tabrisContext.rootLayout.getLocationInWindow(it) }
    // Both locations are window coordinates, so their difference is relative to the root: a view
    // at (120, 300) px with the root at (0, 75) gives 120 and 225 px before the dip conversion.
    return listOf((location[0] - rootLocation[0]).toDip(view), (location[1] - rootLocation[1]).toDip(view), view.width.toDip(view), view.height.toDip(view))
  }
}
