/*
 * A Composite view holding a tab's title, icon and selected icon, plus a link to the TabFolder
 * showing it; each setter stores the value and then asks that folder to refresh.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.toolkit.view.TabFolder

@SuppressLint("ViewConstructor")
internal class Tab(activity: Activity) : Composite(activity) {

  /**
   * While this is null, the setters only store their values and no refresh happens.
   */
  var tabFolder: TabFolder? = null
  var title: String? = null
    set(value) {
      field = value
      tabFolder?.notifyDataSetChanged()
    }
  var icon: Drawable? = null
    set(value) {
      field = value
      tabFolder?.notifyDataSetChanged()
    }
  var selectedIcon: Drawable? = null
    set(value) {
      field = value
      tabFolder?.notifyDataSetChanged()
    }
}
