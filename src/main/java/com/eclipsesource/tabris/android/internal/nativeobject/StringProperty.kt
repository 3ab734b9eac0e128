package com.eclipsesource.tabris.android.internal.nativeobject

/**
 * Property whose value is read with getStringOrNull before the setter runs.
 */
open class StringProperty<in T>(name: String, setter: ((T, String?) -> Unit)? = null, getter: ((T) -> Any?)? = null) : CallbackProperty<T, String?>(name, String::class, setter, getter)
