package com.eclipsesource.tabris.android.internal.nativeobject

import com.eclipsesource.v8.V8Object

/**
 * Property whose value is read with getObjectOrNull before the setter runs.
 */
open class V8ObjectProperty<in T>(name: String, setter: ((T, V8Object?) -> Unit)? = null, getter: ((T) -> Any?)? = null) : CallbackProperty<T, V8Object?>(name, V8Object::class, setter, getter)
