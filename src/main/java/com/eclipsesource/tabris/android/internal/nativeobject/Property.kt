package com.eclipsesource.tabris.android.internal.nativeobject

import kotlin.reflect.KClass

/**
 * A named property of a native object. The [type] tells ObjectBridge how to read the value from
 * the V8 payload before [set] runs. Both operations do nothing unless overridden.
 */
abstract class Property<in T, out V>(val name: String, val type: KClass<*>) {

  open fun set(nativeObject: T, property: @UnsafeVariance V) {
  }

  open fun get(nativeObject: T): Any? = null
}

/**
 * Replaces the property with the same name at its index, or appends the property when the list
 * has none of that name.
 */
fun List<Property<*, *>>.replaceOrAdd(property: Property<*, *>): List<Property<*, *>> {
  val index = indexOfFirst { it.name == property.name }
  // For [a, b], replacing b gives [a, b'] and adding c gives [a, b, c]; both branches return a new
  // list and leave the receiver unchanged.
  return if (index < 0) this + property else toMutableList().apply { set(index, property) }
}
