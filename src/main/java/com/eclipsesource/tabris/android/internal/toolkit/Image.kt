package com.eclipsesource.tabris.android.internal.toolkit

import com.eclipsesource.v8.V8Array

/**
 * An image as the app sends it: [src, width, height, scale], where width, height and scale may be
 * null and scale may be left out.
 */
class Image(val src: String, val width: Number?, val height: Number?, val scale: Number?) {

  /**
   * The tuple ImageProvider.load expects: [src, width, height] and the scale when there is one.
   */
  fun toList(): List<Any?> {
    // Without a scale the list has three elements, not a trailing null.
    return if (scale == null) listOf(src, width, height) else listOf(src, width, height, scale)
  }

  companion object {

    @JvmStatic
    fun fromV8Array(array: V8Array): Image {
      // Only src is required; the three numbers may be absent.
      return Image(array.getString(0), array.getNumber(1), array.getNumber(2), array.getNumber(3))
    }

    // null for a missing, null or undefined element
    private fun V8Array.getNumber(index: Int): Number? {
      // Because of as?, any element that is not a number, such as a string, also gives null.
      return if (index < length()) get(index) as? Number else null
    }
  }
}
