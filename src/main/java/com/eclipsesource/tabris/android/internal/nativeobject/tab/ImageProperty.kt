/*
 * Binds a tab's "image" property: null clears the icon, otherwise the V8 array becomes an image
 * list that the toolkit's image provider loads.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.graphics.drawable.Drawable
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.toolkit.Image
import com.eclipsesource.tabris.android.internal.toolkit.ImageProviderListenerAdapter

internal class ImageProperty(private val tabrisContext: TabrisContext)
    : V8ArrayProperty<Tab>("image", { tab, value ->
  if (value == null) {
    tab.icon = null
  } else {
    val image = Image.fromV8Array(value).toList()
    tabrisContext.widgetToolkit.imageProvider.load(image, object : ImageProviderListenerAdapter() {
      override fun onImageLoaded(drawable: Drawable) {
        // The icon is assigned only in this callback, and its setter refreshes the owning folder.
        tab.icon = drawable
      }
    })
  }
})
