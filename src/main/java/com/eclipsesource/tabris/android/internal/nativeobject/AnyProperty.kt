/*
 * Property that accepts a value of any type, handled by optional setter and getter callbacks.
 */
package com.eclipsesource.tabris.android.internal.nativeobject

open class AnyProperty<in T>(name: String, setter: ((T, Any) -> Unit)? = null, getter: ((T) -> Any?)? = null) : CallbackProperty<T, Any>(name, Any::class, setter, getter)
