/*
 * Applies the titleTextColor array as the toolbar title color; null restores the theme default
 * color.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty

object TitleTextColorProperty : V8ArrayProperty<NavigationView>("titleTextColor", {
  toolbar.titleColor = it?.toColorInt()
})
