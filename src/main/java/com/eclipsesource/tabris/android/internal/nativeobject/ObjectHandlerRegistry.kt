package com.eclipsesource.tabris.android.internal.nativeobject

/**
 * The object handlers by type; a handler registered for a type replaces the previous one.
 */
class ObjectHandlerRegistry {

  private val handlers = mutableMapOf<String, ObjectHandler<*>>()

  /**
   * A later handler for the same type wins, so a default handler can be replaced.
   */
  fun register(handler: ObjectHandler<*>) {
    handlers[handler.type] = handler
  }

  /**
   * Null when no handler is registered for the type.
   */
  @Suppress("UNCHECKED_CAST")
  fun findByType(type: String): ObjectHandler<Any>? = handlers[type] as ObjectHandler<Any>?
}
