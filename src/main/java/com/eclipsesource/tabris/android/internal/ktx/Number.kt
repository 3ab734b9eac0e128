/*
 * Converts between dip and pixels by multiplying or dividing by the display density; for example,
 * 10 dip at density 2.0 gives 20f pixels. The View overloads use the view's context.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.content.Context
import android.view.View

internal fun Number.toPixel(context: Context): Float {
  return this.toFloat() * context.resources.displayMetrics.density
}

internal fun Number.toPixel(view: View): Float {
  return this.toPixel(view.context)
}

internal fun Number.toDip(context: Context): Float {
  return this.toFloat() / context.resources.displayMetrics.density
}

internal fun Number.toDip(view: View): Float {
  return this.toDip(view.context)
}
