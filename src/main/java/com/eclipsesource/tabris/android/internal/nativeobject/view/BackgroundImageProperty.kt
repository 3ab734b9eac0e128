/*
 * Sets a view's background from an image tuple and reads it back. set loads the image through the
 * toolkit's image provider with the PHYSICAL scale method and installs the drawable when it
 * arrives, while null clears the background at once. get converts the current background back into
 * a tuple through ImageUtil.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.toolkit.Image
import com.eclipsesource.tabris.android.internal.toolkit.ImageProvider
import com.eclipsesource.tabris.android.internal.toolkit.ImageProviderListenerAdapter
import com.eclipsesource.tabris.android.internal.toolkit.util.ImageUtil
import com.eclipsesource.v8.V8Array

class BackgroundImageProperty(private val tabrisContext: TabrisContext) : V8ArrayProperty<View>("backgroundImage") {

  override fun set(view: View, backgroundImage: V8Array?) {
    if (backgroundImage == null) {
      view.background = null
    } else {
      // The background is set once the image has loaded; a bitmap is tiled instead of stretched.
      tabrisContext.widgetToolkit.imageProvider.load(Image.fromV8Array(backgroundImage).toList(), object : ImageProviderListenerAdapter() {
        override fun onImageLoaded(drawable: Drawable) {
          (drawable as? BitmapDrawable)?.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
          view.background = drawable
        }
      }, ImageProvider.ScaleMethod.PHYSICAL)
    }
  }

  /**
   * Reads the view's current background, whichever property set it.
   */
  override fun get(view: View): Any? = ImageUtil.drawableToImageTuple(tabrisContext.widgetToolkit, view.background)
}
