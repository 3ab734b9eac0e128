package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_SELECTION
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.internal.toolkit.view.TabFolder
import com.eclipsesource.v8.V8Object

/**
 * Handler for "tabris.TabFolder". Its Tab children join it through their parent property; the
 * folder itself sends "select" when the user picks a tab.
 */
internal class TabFolderHandler(private val activity: Activity, private val tabrisContext: TabrisContext)
  : ViewHandler<TabFolder>(tabrisContext) {

  override val type = "tabris.TabFolder"

  /**
   * Built on first use from the inherited view properties. Reading "selection" gives null when
   * nothing is selected or the selected tab has no registered id.
   */
  override val properties: List<Property<*, *>> by lazy {
    // "selection" is the id of the selected tab; an id of no tab of this folder changes nothing.
    super.properties + StringProperty<TabFolder>(PROP_SELECTION,
        { folder, id -> id?.let { tabrisContext.objectRegistry.getObject(it, Tab::class.java) }?.let { folder.selection = it } },
        { folder -> folder.selection?.let { tabrisContext.objectRegistry.getRemoteObjectForObject(it)?.id } })
  }

  override fun create(id: String, properties: V8Object) = TabFolder(activity)
}
