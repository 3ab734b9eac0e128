/*
 * Copies a byte array into a newly allocated direct ByteBuffer rewound to position zero, and can
 * wrap that buffer as a J2V8 ArrayBuffer.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer

import java.nio.ByteBuffer

internal fun ByteArray.toArrayBuffer(): ArrayBuffer {
  return ArrayBuffer(toByteBuffer())
}

internal fun ByteArray.toByteBuffer(): ByteBuffer {
  val byteBuffer = ByteBuffer.allocateDirect(size)
  byteBuffer.put(this)
  // The put leaves the position at the end, so rewind makes all bytes readable from the start.
  byteBuffer.rewind()
  return byteBuffer
}
