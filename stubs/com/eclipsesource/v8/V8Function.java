// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

/**
 * A handle to a JavaScript function.
 */
public class V8Function extends V8Object {

  V8Function(V8 v8, Object value) {
    super(v8, value);
  }

  /**
   * Calls the function with receiver as this (the global object when null) and the elements of
   * parameters (none when null); returns the result as V8Object.get does.
   */
  public Object call(V8Object receiver, V8Array parameters) {
    return v8.run(context -> {
      Scriptable thisObj = receiver == null ? v8.scope : receiver.object();
      Object[] args = parameters == null ? new Object[0] : parameters.elements(context);
      return v8.toJava(v8.call(context, value, "function", thisObj, args));
    });
  }

  /**
   * Another handle to the same function.
   */
  public V8Function twin() {
    return new V8Function(v8, value);
  }

  /**
   * Nothing to do here: the JavaScript value is garbage collected like any Java object.
   */
  public void setWeak() {
  }
}
