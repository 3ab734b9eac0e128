/*
 * Maps the "title" string onto Tab.title, whose setter refreshes the folder.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import com.eclipsesource.tabris.android.internal.nativeobject.StringProperty

internal object TitleProperty : StringProperty<Tab>("title", { tab, value ->
  tab.title = value
})
