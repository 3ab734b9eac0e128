/*
 * Float property whose nullable value is passed to optional setter and getter callbacks.
 */
package com.eclipsesource.tabris.android.internal.nativeobject

open class FloatProperty<in T>(name: String, setter: ((T, Float?) -> Unit)? = null, getter: ((T) -> Any?)? = null) : CallbackProperty<T, Float?>(name, Float::class, setter, getter) {
  /**
   * Wraps an extension-style setter so it runs on the native object as receiver, with no getter.
   */
  constructor(name: String, setter: T.(Float?) -> Unit) : this(name, { nativeObject: T, value: Float? -> nativeObject.setter(value) }, null)
}
