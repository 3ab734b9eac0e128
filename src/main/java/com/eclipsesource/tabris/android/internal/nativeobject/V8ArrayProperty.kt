package com.eclipsesource.tabris.android.internal.nativeobject

import com.eclipsesource.v8.V8Array

/**
 * Property whose value is read with getArrayOrNull before the setter runs.
 */
open class V8ArrayProperty<in T>(name: String, setter: ((T, V8Array?) -> Unit)? = null, getter: ((T) -> Any?)? = null) : CallbackProperty<T, V8Array?>(name, V8Array::class, setter, getter) {

  /**
   * Takes a setter that runs with the native object as receiver.
   */
  constructor(name: String, setter: T.(V8Array?) -> Unit) : this(name, { nativeObject: T, value: V8Array? -> nativeObject.setter(value) }, null)
}
