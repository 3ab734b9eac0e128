/*
 * Forwards drawer open and close callbacks as "open" and "close" events to the view's remote
 * object, and sends nothing when the view has none.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.support.v4.widget.DrawerLayout
import android.view.View

import com.eclipsesource.tabris.android.internal.ktx.remoteObject

class OpenCloseListener : DrawerLayout.SimpleDrawerListener() {

  override fun onDrawerOpened(drawerView: View) {
    drawerView.remoteObject?.notify("open")
  }

  override fun onDrawerClosed(drawerView: View) {
    drawerView.remoteObject?.notify("close")
  }
}
