/*
 * Encodes a string into bytes of a named charset, with UTF-8 as the default, and hands them over
 * as a V8 ArrayBuffer. encodeSync returns the buffer directly. encode runs encodeSync and delivers
 * the buffer as a "result" event on the registered remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textencoder

import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ktx.toArrayBuffer
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer
import java.nio.charset.Charset

open class TextEncoder(private val tabrisContext: TabrisContext) {

  open fun encode(text: String, encoding: String?) {
    // Without a registered remote object, run is skipped and nothing is encoded.
    val remoteObject = tabrisContext.objectRegistry.getRemoteObjectForObject(this)
    remoteObject?.run {
      try {
        // Charset failures from encodeSync become an "error" event instead of propagating.
        notify("result", "data", encodeSync(text, encoding))
      } catch (ex: Exception) {
        remoteObject?.notify("error")
      }
    }
  }

  open fun encodeSync(text: String, encoding: String?): ArrayBuffer {
    // A null encoding means UTF-8; an unknown or unsupported name throws.
    val charset = Charset.forName(encoding ?: "UTF-8")
    val byteArray = text.toByteArray(charset)
    return byteArray.toArrayBuffer()
  }
}
