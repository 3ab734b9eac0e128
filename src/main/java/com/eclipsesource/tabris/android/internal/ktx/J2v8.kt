/*
 * Extension helpers for reading J2V8 objects and arrays as Kotlin values, where an absent key or
 * an undefined or out-of-range element yields null or a default instead of an exception. Other
 * helpers turn RGB or RGBA integer tuples into packed color ints, copy ArrayBuffer contents into
 * heap byte arrays, and format values for debugging. The debug formatters recurse through nested
 * objects and arrays and release each nested handle they read.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8ResultUndefined
import com.eclipsesource.v8.V8Value

import java.nio.ByteBuffer

/**
 * Unlike the string and integer getters, this checks the value read through getOrNull and not only
 * whether the key exists, so a value that reads as null gives null instead of reaching getBoolean.
 */
internal fun V8Object.getBooleanOrNull(key: String): Boolean? {
  return if (getOrNull(key) != null) getBoolean(key) else null
}

internal fun V8Object.getStringOrNull(key: String): String? {
  return if (contains(key)) getString(key) else null
}

internal fun V8Object.getIntegerOrNull(key: String): Int? {
  return if (contains(key)) getInteger(key) else null
}

internal fun V8Object.getDoubleOrNull(key: String): Double? {
  return if (getOrNull(key) != null) getDouble(key) else null
}

internal fun V8Object.getFloatOrNull(key: String): Float? {
  return getDoubleOrNull(key)?.toFloat()
}

internal fun V8Object.getFloat(key: String, default: Float = 0f): Float {
  return if (contains(key)) getDouble(key).toFloat() else default
}

internal fun V8Object.getObjectOrNull(key: String): V8Object? {
  return if (contains(key)) getObject(key) else null
}

internal fun V8Object.getArrayOrNull(key: String): V8Array? {
  return if (contains(key)) getArray(key) else null
}

internal fun V8Object.getOrNull(key: String): Any? {
  return if (contains(key)) get(key) else null
}

internal fun V8Object.toDebugString(): String {
  return keys.joinToString(prefix = "{", postfix = "}") { key ->
    "$key=${toDebugString(get(key))}"
  }
}

/**
 * Packs the tuple as ARGB; for [255, 0, 0] red is 0xFF shl 16 and alpha defaults to 0xFF shl 24,
 * so the result is 0xFFFF0000.
 */
internal fun V8Array.toColorInt(): Int {
  val length = length()
  require(length in 3..4) { "Color tuple must have length 3 or 4 but is [$this] with length $length" }
  val red = getInteger(0).toComponent(16)
  val green = getInteger(1).toComponent(8)
  val blue = getInteger(2).toComponent(0)
  // The fourth tuple element is alpha and goes to the top byte, although it comes last in the
  // tuple.
  val alpha = if (length == 4) getInteger(3).toComponent(24) else (0xff shl 24)
  return alpha or red or green or blue
}

/**
 * Rejects values outside 0 to 255 before shifting the value into its byte slot.
 */
private fun Int.toComponent(shift: Int): Int {
  require(this in 0..255) { "Color component value must be in range [0-255]" }
  return (this and 0xff) shl shift
}

internal fun V8Array.getIntegerOrNull(index: Int): Int? {
  return if (getType(index) == V8Value.INTEGER) getInteger(index) else null
}

internal fun V8Array.getFloat(index: Int): Float {
  return getDouble(index).toFloat()
}

/**
 * Returns the given default when the element is undefined, which makes getDouble throw
 * V8ResultUndefined.
 */
internal fun V8Array.getFloat(index: Int, default: Float?): Float? {
  return try {
    getFloat(index)
  } catch (e: V8ResultUndefined) {
    default
  }
}

internal fun V8Array.getFloatOrNull(index: Int): Float? {
  return getDoubleOrNull(index)?.toFloat()
}

internal fun V8Array.getDoubleOrNull(index: Int): Double? {
  return safeGet(index) { getDouble(it) }
}

// yields null for out-of-range indices and undefined values
private inline fun <T> V8Array.safeGet(index: Int, getter: (Int) -> T): T? {
  // Checks the bounds before calling the getter, and the catch covers elements inside the range
  // that are undefined.
  return try {
    if (index >= 0 && length() > index) {
      getter(index)
    } else {
      null
    }
  } catch (e: V8ResultUndefined) {
    null
  }
}

internal fun V8Array.forEach(action: (Any?) -> Unit) {
  val length = length()
  for (i in 0 until length) {
    action(get(i))
  }
}

internal fun V8Array.toDebugString(): String {
  return (0 until length()).joinToString(prefix = "[", postfix = "]") { index ->
    toDebugString(get(index))
  }
}

internal fun V8ArrayBuffer.toByteArray(): ByteArray {
  // clear only resets the position to zero and the limit to the capacity without erasing data, so
  // remaining equals the capacity and get copies every byte.
  backingStore.clear()
  val byteArray = ByteArray(backingStore.remaining())
  backingStore.get(byteArray)
  return byteArray
}

internal fun V8ArrayBuffer.toByteBuffer(): ByteBuffer = ByteBuffer.wrap(toByteArray())

/**
 * Nested arrays and objects come from get as new handles, so they are released once formatted;
 * strings are quoted and null prints as null.
 */
private fun toDebugString(value: Any?): String {
  return when (value) {
    is V8Array -> value.toDebugString().also { value.release() }
    is V8Object -> value.toDebugString().also { value.release() }
    is String -> "\"$value\""
    else -> value?.toString() ?: "null"
  }
}
