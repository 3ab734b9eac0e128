/*
 * Delegates property set and get to optional lambdas. When a lambda is absent, set does nothing
 * and get returns null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject

import kotlin.reflect.KClass

open class CallbackProperty<in T, out V>(name: String, type: KClass<*>, private val setter: ((T, V) -> Unit)? = null, private val getter: ((T) -> Any?)? = null) : Property<T, V>(name, type) {
  override fun set(nativeObject: T, property: @UnsafeVariance V) {
    setter?.invoke(nativeObject, property)
  }

  override fun get(nativeObject: T): Any? = getter?.invoke(nativeObject)
}
