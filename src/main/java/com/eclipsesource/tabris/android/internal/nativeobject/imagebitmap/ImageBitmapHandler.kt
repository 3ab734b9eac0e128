/*
 * Creates one ImageBitmap per id and hands each call to the load method named by it, with the
 * source and callbacks taken from the payload. The handler has no properties, so all input arrives
 * through call. On destroy the bitmap is released first and then its entry is removed from the
 * object registry.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import android.app.Activity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_HEIGHT
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_IMAGE
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_ON_ERROR
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_ON_SUCCESS
import com.eclipsesource.tabris.android.internal.ProtocolConstants.PROP_WIDTH
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandler
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray

/**
 * Serves "tabris.ImageBitmap". Each load method takes the source as "image" (an ArrayBuffer of
 * encoded image bytes, the id of another ImageBitmap, or a typed array of RGBA values with "width"
 * and "height") and the callbacks "onSuccess" and "onError".
 */
class ImageBitmapHandler(private val activity: Activity, private val tabrisContext: TabrisContext) : ObjectHandler<ImageBitmap> {
  override val type = "tabris.ImageBitmap"
  override val properties: List<Property<*, *>> by lazy { emptyList<Property<*, *>>() }

  override fun create(id: String, properties: V8Object) = ImageBitmap(activity, tabrisContext)

  override fun call(imageBitmap: ImageBitmap, method: String, properties: V8Object): Any? {
    // Every call must carry both callbacks as functions, since these casts run before the method
    // name is matched.
    val onSuccess = properties.get(PROP_ON_SUCCESS) as V8Function
    val onError = properties.get(PROP_ON_ERROR) as V8Function
    // A method name that matches no branch does nothing and still returns null.
    when (method) {
      "loadEncodedImage" -> imageBitmap.loadEncodedImage(properties.get(PROP_IMAGE) as V8ArrayBuffer, onSuccess, onError)
      "loadImageBitmap" -> imageBitmap.loadImageBitmap(
          tabrisContext.objectRegistry.getObject(properties.getString(PROP_IMAGE)) as ImageBitmap, onSuccess, onError)
      "loadImageData" -> imageBitmap.loadImageData(properties.get(PROP_IMAGE) as V8TypedArray,
          properties.getInteger(PROP_WIDTH), properties.getInteger(PROP_HEIGHT), onSuccess, onError)
    }
    // The load methods report their outcome through the callbacks, so nothing is returned to
    // JavaScript.
    return null
  }

  override fun destroy(imageBitmap: ImageBitmap) {
    imageBitmap.destroy()
    // destroy gets only the native object, so its id is looked up in the registry by object; when
    // none is found, nothing is unregistered.
    tabrisContext.objectRegistry.getRemoteObjectForObject(imageBitmap)?.id?.let {
      tabrisContext.objectRegistry.unregister(it)
    }
  }
}
