package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout

/**
 * The navigation widget: the toolbar on top of the stack of pages.
 */
@SuppressLint("ViewConstructor")
open class NavigationView(context: Context) : LinearLayout(context) {

  val toolbar = TabrisToolbar(context, null)
  val stackLayout = StackLayout(context, null)

  init {
    orientation = LinearLayout.VERTICAL
    // Added first with its own height, the toolbar sits above the stack in the vertical layout.
    addView(toolbar, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    // The stack takes the height the toolbar leaves.
    addView(stackLayout, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
  }
}
