// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8.utils;

/**
 * Gets the first chance to convert each value that V8ObjectUtils converts to Java.
 */
public interface TypeAdapter {

  /**
   * Returned by adapt to ask for the default conversion.
   */
  Object DEFAULT = new Object();

  /**
   * type is one of the V8Value type constants; value is what V8Object.get gives for the value
   * (a handle for objects, arrays, functions and buffers; it is released after adapt unless adapt
   * returns it, so keep a twin). Returns the Java value or DEFAULT.
   */
  Object adapt(int type, Object value);
}
