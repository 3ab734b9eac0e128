/*
 * Boolean property whose nullable value is passed to optional setter and getter callbacks.
 */
package com.eclipsesource.tabris.android.internal.nativeobject

open class BooleanProperty<in T>(name: String, setter: ((T, Boolean?) -> Unit)? = null, getter: ((T) -> Any?)? = null) : CallbackProperty<T, Boolean?>(name, Boolean::class, setter, getter) {
  /**
   * Wraps an extension-style setter so it runs on the native object as receiver, with no getter.
   */
  constructor(name: String, setter: T.(Boolean?) -> Unit) : this(name, { nativeObject: T, value: Boolean? -> nativeObject.setter(value) }, null)
}
