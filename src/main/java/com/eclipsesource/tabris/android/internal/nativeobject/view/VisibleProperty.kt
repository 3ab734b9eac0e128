/*
 * Binds the boolean "visible" property to the view's visibility.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.internal.nativeobject.BooleanProperty

/**
 * Only false hides the view, as INVISIBLE, which keeps its layout space; null shows it.
 */
object VisibleProperty : BooleanProperty<View>("visible", { view, visible ->
  view.visibility = if (visible == false) View.INVISIBLE else View.VISIBLE
})
