/*
 * Exposes TextEncoder to script as "tabris.TextEncoder". It creates one encoder per object from
 * the shared context and dispatches two method names to it. Only "encodeSync" hands a value back
 * to the caller, while "encode" answers through events.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textencoder

import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandler
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.v8.V8Object

open class TextEncoderHandler(private val tabrisContext: TabrisContext) : ObjectHandler<TextEncoder> {
  override val type = "tabris.TextEncoder"
  /**
   * No properties can be set on this type.
   */
  override val properties: List<Property<*, *>> by lazy { emptyList<Property<*, *>>() }

  override fun create(id: String, properties: V8Object): TextEncoder {
    return TextEncoder(tabrisContext)
  }

  override fun call(textEncoder: TextEncoder, method: String, properties: V8Object): Any? {
    // Both methods read "text" and "encoding" from the call arguments; any other method name
    // returns null.
    return when (method) {
      "encode" -> textEncoder.encode(properties.getString("text"), properties.getString("encoding"))
      "encodeSync" -> textEncoder.encodeSync(properties.getString("text"), properties.getString("encoding"))
      else -> null
    }
  }
}
