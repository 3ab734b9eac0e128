/*
 * Routes create, set, get, call, listen and destroy requests from JavaScript to native objects.
 * Most operations look up the registry entry for an id, find the object handler for its type, and
 * then run the handler. Property values are read from the V8Object according to each Property's
 * declared type. Each operation catches any Throwable and logs a warning instead of rethrowing.
 * Both registries are resolved lazily from the activity's widget toolkit.
 */
package com.eclipsesource.tabris.android.internal.nativeobject

import com.eclipsesource.tabris.android.ObjectRegistry
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getBooleanOrNull
import com.eclipsesource.tabris.android.internal.ktx.getDoubleOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toDebugString
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

/**
 * This is the layer that acts between Tabris.js and the native objects. An object can be
 * [create]ed, [set] properties on it, [destroy]ed and [call] methods on it. The implementation
 * finds the appropriate object handler to produce the native object and set its properties.
 */

class ObjectBridge(
  private val activity: TabrisActivity,
  private val console: Console
) {

  /**
   * Resolved on first use, so the widget toolkit is read only when an operation first needs it.
   */
  private val objectRegistry: ObjectRegistry by lazy { activity.widgetToolkit.objectRegistry }
  private val objectHandlerRegistry: ObjectHandlerRegistry by lazy { activity.widgetToolkit.objectHandlerRegistry }

  /**
   * Yields null when no handler exists for the type or the handler's create returns null, and in
   * that case nothing is registered. Registering before postCreate and the initial properties
   * means the object can already be found by id while those run.
   */
  fun create(id: String, type: String, properties: V8Object): Unit? = try {
    objectHandlerRegistry.findByType(type)?.let { objectHandler ->
      objectHandler.create(id, properties)?.let { nativeObject ->
        objectRegistry.register(id, nativeObject, type)
        objectHandler.postCreate(id, nativeObject)
        setProperties(properties, objectHandler, nativeObject)
      }
    }
  } catch (t: Throwable) {
    // The log call yields Unit, so a failed create looks like a success to the caller.
    log(t, "Could not process 'create' with ${properties.toDebugString()} for type '$type' ('$id')")
  }

  /**
   * An unknown id, or a type without a handler, silently does nothing.
   */
  fun set(id: String, properties: V8Object) = try {
    withObject(id) { nativeObject, objectHandler ->
      setProperties(properties, objectHandler, nativeObject)
    }
  } catch (t: Throwable) {
    log(t, "Could not process 'set' with ${properties.toDebugString()} ${createLogSuffix(id, t)}")
    Unit
  }

  @Suppress("UNCHECKED_CAST")
  fun get(id: String, propertyName: String): Any? = try {
    // Uses the first property whose name matches. A name the handler doesn't declare yields null.
    withObject(id) { nativeObject, objectHandler ->
      (objectHandler.properties.firstOrNull { it.name == propertyName } as? Property<Any, Any?>)?.get(nativeObject)
    }
  } catch (t: Throwable) {
    log(t, "Could not process 'get' for property '$propertyName' ${createLogSuffix(id, t)}")
  }.let {
    // A failure makes the try yield Unit from log. Mapping Unit to null means callers see null for
    // errors as well as for missing objects or properties.
    if (it == Unit) null else it
  }

  fun call(id: String, method: String, properties: V8Object): Any? = try {
    withObject(id) { nativeObject, objectHandler ->
      objectHandler.call(nativeObject, method, properties)
    }
  } catch (t: Throwable) {
    log(t, "Could not process 'call' for method '$method(${properties.toDebugString()})' ${createLogSuffix(id, t)}")
  }.let {
    // A handler method that returns Unit is also reported as null.
    if (it == Unit) null else it
  }

  /**
   * Reads the registry entry directly rather than through withObject, so the entry's listen state
   * is updated even when no handler exists for the type.
   */
  fun listen(id: String, event: String, listen: Boolean): Unit? = try {
    objectRegistry.getEntryById(id)?.let { registryEntry ->
      if (listen) {
        // Recorded before the handler runs, so the event already counts as active when the handler
        // starts listening.
        registryEntry.remoteObject.addListen(event)
      }
      val objectHandler = objectHandlerRegistry.findByType(registryEntry.type)
      val result = objectHandler?.listen(id, registryEntry.`object`, event, listen)
      // Removed only after the handler ran, so it still sees the event active when it stops listening.
      if (!listen) {
        registryEntry.remoteObject.removeListen(event)
      }
      result
    }
  } catch (t: Throwable) {
    log(t, "Could not process 'listen' for '$event=$listen' ${createLogSuffix(id, t)}")
  }

  /**
   * An unknown id does nothing. The result is whatever the handler's destroy yields, or Unit after
   * a failure.
   */
  fun destroy(id: String) = try {
    withObject(id) { nativeObject, objectHandler ->
      objectHandler.destroy(nativeObject)
    }
  } catch (t: Throwable) {
    log(t, "Could not process 'destroy' ${createLogSuffix(id, t)}")
  }

  /**
   * Always warns on the JavaScript console. The full throwable reaches the native error log only
   * in debug mode.
   */
  private fun log(throwable: Throwable, message: String) {
    if (activity.isDebugMode) {
      activity.logError(message, throwable)
    }
    console.print(Console.LogLevel.WARN, message)
  }

  /**
   * Falls back to "object" when the id is unregistered, e.g. "on object ('$5'). Cause: …".
   */
  private fun createLogSuffix(id: String, throwable: Throwable) = "on ${objectRegistry.getEntryById(id)?.type ?: "object"} ('$id'). Cause: $throwable."

  /**
   * Used to determine whether a certain id can be used for further operations. Tells whether the
   * type was found in the corresponding type registry.
   */
  fun supportsId(id: String): Boolean = objectRegistry.getObjectType(id)?.let {
    // False when the id is unregistered or its type has no handler.
    supportsType(it)
  } ?: false

  /**
   * Tells whether the corresponding type can be used in this bridge. Tells whether the type is
   * contained in the corresponding type registry.
   */
  fun supportsType(type: String) = objectHandlerRegistry.findByType(type) != null

  /**
   * Performs [callback] with type object references if exists.
   */
  private fun withObject(id: String, callback: (nativeObject: Any, objectHandler: ObjectHandler<Any>) -> Any?): Any? =
    objectRegistry.getEntryById(id)?.let {
      objectHandlerRegistry.findByType(it.type)?.let { objectHandler ->
        callback(it.`object`, objectHandler)
      }
    }

  @Suppress("UNCHECKED_CAST")
  private fun setProperties(properties: V8Object, objectHandler: ObjectHandler<Any>, nativeObject: Any) {
    // Iterates in the handler's declared order, not the order of keys in the V8Object. Keys the
    // handler doesn't declare are ignored. A throw here stops the remaining properties from being
    // set.
    objectHandler.properties
      .filter { properties.contains(it.name) }
      .forEach {
        (it as Property<Any, Any?>).set(nativeObject, getValue(properties, it))
      }
  }

  /**
   * Picks the reader by the declared KClass, e.g. FloatProperty declares Float::class and so uses
   * getFloatOrNull. Any unlisted class throws, which the calling operation catches and logs.
   */
  private fun getValue(properties: V8Object, property: Property<*, *>): Any? =
    when (property.type) {
      Boolean::class -> properties.getBooleanOrNull(property.name)
      String::class -> properties.getStringOrNull(property.name)
      Int::class -> properties.getIntegerOrNull(property.name)
      Double::class -> properties.getDoubleOrNull(property.name)
      Float::class -> properties.getFloatOrNull(property.name)
      V8Object::class -> properties.getObjectOrNull(property.name)
      V8Array::class -> properties.getArrayOrNull(property.name)
      Any::class -> properties.getOrNull(property.name)
      else -> throw RuntimeException("Could not find property '${property.name}' with type '${property.type}'")
    }
}
