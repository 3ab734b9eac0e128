/*
 * Decodes bytes from a ByteBuffer into a string with a named charset. The outcome goes to the
 * matching remote object as a "result" or "error" event instead of being returned.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textdecoder

import com.eclipsesource.tabris.android.ObjectRegistry
import java.nio.ByteBuffer
import java.nio.charset.Charset

open class TextDecoder(private val objectRegistry: ObjectRegistry) {

  open fun decode(buffer: ByteBuffer, encoding: String) {
    try {
      // remaining() and get() copy from the current position up to the limit, which leaves the
      // buffer's position at its limit.
      val bytes = ByteArray(buffer.remaining())
      buffer.get(bytes)
      // An unknown or unsupported charset name throws here, which ends in the error event.
      val charset = Charset.forName(encoding)
      val string = String(bytes, charset)
      // The check is case-sensitive, so "utf-8" has a leading U+FEFF removed while "UTF-8" keeps
      // it.
      val result = if (encoding.startsWith("utf-")) stripUtfBom(string) else string
      objectRegistry.getRemoteObjectForObject(this)?.notify("result", "string", result)
    } catch (ex: Exception) {
      objectRegistry.getRemoteObjectForObject(this)?.notify("error")
    }
  }

  // Removes a leading byte order mark
  private fun stripUtfBom(text: String): String {
    return if (text.startsWith("\uFEFF")) text.substring(1) else text
  }
}
