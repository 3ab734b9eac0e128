/*
 * Exposes TextDecoder to script as the "tabris.TextDecoder" type. create makes a decoder bound to
 * the context's object registry, and call routes "decode" requests to it. Decoded text never comes
 * back as a return value; TextDecoder and this handler answer through events on the decoder's
 * registered remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textdecoder

import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandler
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray

open class TextDecoderHandler(private val tabrisContext: TabrisContext) : ObjectHandler<TextDecoder> {
  override val type = "tabris.TextDecoder"
  /**
   * No properties can be set on this type.
   */
  override val properties: List<Property<*, *>> by lazy { emptyList<Property<*, *>>() }

  override fun create(id: String, properties: V8Object): TextDecoder {
    return TextDecoder(tabrisContext.objectRegistry)
  }

  override fun call(textDecoder: TextDecoder, method: String, properties: V8Object): Any? {
    if (method == "decode") {
      // The value is read untyped so that its runtime kind picks the branch below.
      val data = properties["data"]
      val encoding = properties.getString("encoding")
      when (data) {
        is V8ArrayBuffer -> {
          // An ArrayBuffer is decoded from its backing store.
          textDecoder.decode(data.backingStore, encoding)
        }
        is V8TypedArray -> {
          // A typed array passes its own byte buffer.
          textDecoder.decode(data.byteBuffer, encoding)
        }
        // Missing data counts as empty input and yields an empty string rather than an error.
        null -> getRemoteObject(textDecoder)?.notify("result", "string", "")
        else -> getRemoteObject(textDecoder)?.notify("error")
      }
    }
    // Every method name, "decode" included, returns null.
    return null
  }

  private fun getRemoteObject(textDecoder: TextDecoder): RemoteObject? {
    return tabrisContext.objectRegistry.getRemoteObjectForObject(textDecoder)
  }
}
