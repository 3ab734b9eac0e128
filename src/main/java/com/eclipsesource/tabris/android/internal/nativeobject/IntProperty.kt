/*
 * Property typed as non-null Int, handled by optional setter and getter callbacks.
 */
package com.eclipsesource.tabris.android.internal.nativeobject

open class IntProperty<in T>(name: String, setter: ((T, Int) -> Unit)? = null, getter: ((T) -> Any?)? = null) : CallbackProperty<T, Int>(name, Int::class, setter, getter)
