/*
 * Maps vertical scroll offsets between the density-independent values used in properties and the
 * pixel scroll position of a TabrisVerticalScrollView. Setting scales offsetY by the toolkit's
 * density factor and scrolls there. Reading converts scrollY back. Any other property is passed to
 * the base handler.
 */
package com.eclipsesource.tabris.android.internal.property

import com.eclipsesource.tabris.android.Properties
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.ViewPropertyHandler
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisVerticalScrollView

class TabrisVerticalScrollViewPropertyHandler<T: TabrisVerticalScrollView>(activity: TabrisActivity, tabrisContext: TabrisContext) : ViewPropertyHandler<T>(activity, tabrisContext) {

  override fun set(scrollView: T, properties: Properties) {
    super.set(scrollView, properties)
    setOffsetY(scrollView, properties)
  }

  private fun setOffsetY(scrollView: T, properties: Properties) {
    properties.getFloat("offsetY")?.let {
      // The scaled offset is rounded to a whole pixel for scrollTo, so 20.4 becomes 20.
      val y = Math.round(tabrisContext.widgetToolkit.multiplyByDensityFactor(it))
      // The horizontal coordinate passed to scrollTo is 0.
      scrollView.scrollTo(0, y)
    }
  }

  override fun get(scrollView: T, property: String): Any? {
    // scrollYState returns null when the view has no scroll state tracker.
    return when (property) {
      "offsetY" -> tabrisContext.widgetToolkit.divideByDensityFactor(scrollView.scrollY.toFloat())
      "scrollYState" -> scrollView.scrollStateTracker?.scrollState?.id
      else -> super.get(scrollView, property)
    }
  }
}
