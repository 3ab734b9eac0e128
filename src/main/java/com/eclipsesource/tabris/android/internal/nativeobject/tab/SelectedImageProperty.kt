/*
 * Binds a tab's "selectedImage" property in the same way as the image property, but targets
 * selectedIcon: null clears it, otherwise the image provider loads it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.graphics.drawable.Drawable
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.toolkit.Image
import com.eclipsesource.tabris.android.internal.toolkit.ImageProviderListenerAdapter

internal class SelectedImageProperty(private val tabrisContext: TabrisContext)
    : V8ArrayProperty<Tab>("selectedImage", { tab, value ->
  if (value == null) {
    tab.selectedIcon = null
  } else {
    val image = Image.fromV8Array(value).toList()
    tabrisContext.widgetToolkit.imageProvider.load(image, object : ImageProviderListenerAdapter() {
      override fun onImageLoaded(drawable: Drawable) {
        // The previous selected icon stays until this loaded callback replaces it.
        tab.selectedIcon = drawable
      }
    })
  }
})
