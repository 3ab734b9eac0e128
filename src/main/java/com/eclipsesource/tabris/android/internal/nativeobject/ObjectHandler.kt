package com.eclipsesource.tabris.android.internal.nativeobject

import com.eclipsesource.v8.V8Object

/**
 * Creates the native objects of one [type] and serves their properties, methods, events and
 * destruction for ObjectBridge. Only [create] has no default.
 */
interface ObjectHandler<T> {

  /**
   * The key in ObjectHandlerRegistry, e.g. "tabris.Button".
   */
  val type: String

  /**
   * Applied in list order by ObjectBridge, for the names present in a payload.
   */
  val properties: List<Property<*, *>>

  /**
   * A null result creates nothing.
   */
  fun create(id: String, properties: V8Object): T?

  /**
   * Runs after the object was registered under [id] and before its properties are set.
   */
  fun postCreate(id: String, nativeObject: T) {
  }

  /**
   * The result is what the JavaScript call returns; null when the method gives nothing back.
   */
  fun call(nativeObject: T, method: String, properties: V8Object): Any? = null

  fun listen(id: String, nativeObject: T, event: String, listen: Boolean) {
  }

  fun destroy(nativeObject: T) {
  }
}
