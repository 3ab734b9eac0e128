/*
 * Maps the "visible" boolean onto a tab's view visibility.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.view.View
import com.eclipsesource.tabris.android.internal.nativeobject.BooleanProperty

internal object VisibleProperty : BooleanProperty<Tab>("visible", { tab, value ->
  tab.visibility = if (value == false) View.INVISIBLE else View.VISIBLE
  tab.tabFolder?.notifyDataSetChanged()
})
