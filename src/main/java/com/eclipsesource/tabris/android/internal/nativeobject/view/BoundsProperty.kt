/*
 * Reports a view's "bounds" as left, top, width and height, each converted from pixels with toDip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty

object BoundsProperty : V8ArrayProperty<View>("bounds") {
  override fun get(view: View) = listOf(view.left.toDip(view), view.top.toDip(view), view.width.toDip(view), view.height.toDip(view))
}
