/*
 * Measurement and lookup helpers for Tabris views. When the view's TabrisConstraintLayout params
 * target WRAP_CONTENT, the width or height spec is replaced by an UNSPECIFIED spec so the view can
 * size itself to its content. The view's RemoteObject is found through its Tabris activity.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.view.View
import android.view.ViewGroup

import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisConstraintLayout

internal fun View.unconstrainWidthSpec(widthSpec: Int): Int {
  return if (tabrisParams?.targetWidth == ViewGroup.LayoutParams.WRAP_CONTENT) createUnspecifiedSpec() else widthSpec
}

internal fun View.unconstrainHeightSpec(heightSpec: Int): Int {
  return if (tabrisParams?.targetHeight == ViewGroup.LayoutParams.WRAP_CONTENT) createUnspecifiedSpec() else heightSpec
}

/**
 * Null when the layout params are not TabrisConstraintLayout params, and then both spec helpers
 * return the given spec unchanged.
 */
internal val View.tabrisParams: TabrisConstraintLayout.LayoutParams?
  get() = layoutParams as? TabrisConstraintLayout.LayoutParams

/**
 * Null when no Tabris activity is found for the view.
 */
internal val View.remoteObject: RemoteObject?
  get() = ActivityUtil.getTabrisActivity(this)?.getRemoteObject(this)

private fun createUnspecifiedSpec(): Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
