/*
 * Maps horizontal scroll offsets between the density-independent values used in properties and the
 * pixel scroll position of a TabrisHorizontalScrollView. Setting scales offsetX by the toolkit's
 * density factor and scrolls there. Reading converts scrollX back. Any other property is passed to
 * the base handler.
 */
package com.eclipsesource.tabris.android.internal.property

import com.eclipsesource.tabris.android.Properties
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.ViewPropertyHandler
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisHorizontalScrollView

class TabrisHorizontalScrollViewPropertyHandler<T: TabrisHorizontalScrollView>(activity: TabrisActivity, tabrisContext: TabrisContext) : ViewPropertyHandler<T>(activity, tabrisContext) {

  override fun set(scrollView: T, properties: Properties) {
    super.set(scrollView, properties)
    setOffsetX(scrollView, properties)
  }

  private fun setOffsetX(scrollView: T, properties: Properties) {
    properties.getFloat("offsetX")?.let {
      // The scaled offset is rounded to a whole pixel because scrollTo takes ints, so a scaled
      // value of 20.6 becomes 21.
      val x = Math.round(tabrisContext.widgetToolkit.multiplyByDensityFactor(it))
      // The vertical coordinate passed to scrollTo is 0.
      scrollView.scrollTo(x, 0)
    }
  }

  override fun get(scrollView: T, property: String): Any? {
    // scrollXState returns the id of the tracker's current scroll state.
    return when (property) {
      "offsetX" -> tabrisContext.widgetToolkit.divideByDensityFactor(scrollView.scrollX.toFloat())
      "scrollXState" -> scrollView.scrollStateTracker.scrollState.id
      else -> super.get(scrollView, property)
    }
  }
}
