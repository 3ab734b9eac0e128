// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;

/**
 * A handle to a JavaScript array (or array-like object such as a typed array). The getters
 * convert the element at an index as the V8Object getters do for a key.
 */
public class V8Array extends V8Object {

  /**
   * Creates a new empty array in the runtime.
   */
  public V8Array(V8 v8) {
    this(v8, v8.run(context -> context.newArray(v8.scope, 0)));
  }

  V8Array(V8 v8, Object value) {
    super(v8, value);
  }

  private Object raw(Context context, int index) {
    return ScriptRuntime.getObjectIndex(object(), index, context);
  }

  Object[] elements(Context context) {
    Object[] elements = new Object[length()];
    for (int i = 0; i < elements.length; i++) {
      elements[i] = raw(context, i);
    }
    return elements;
  }

  /**
   * The length; 0 for an undefined handle.
   */
  public int length() {
    if (isUndefined()) {
      return 0;
    }
    return v8.run(context -> (int) ScriptRuntime.toNumber(ScriptableObject.getProperty(object(), "length")));
  }

  public Object get(int index) {
    return v8.run(context -> v8.toJava(raw(context, index)));
  }

  /**
   * One of the V8Value type constants (UNDEFINED for a missing element).
   */
  public int getType(int index) {
    return v8.run(context -> V8.typeOf(raw(context, index)));
  }

  public boolean getBoolean(int index) {
    return v8.run(context -> toBoolean(raw(context, index)));
  }

  public int getInteger(int index) {
    return v8.run(context -> toInteger(raw(context, index)));
  }

  public double getDouble(int index) {
    return v8.run(context -> toDouble(raw(context, index)));
  }

  public String getString(int index) {
    return v8.run(context -> toJavaString(raw(context, index)));
  }

  public V8Object getObject(int index) {
    return v8.run(context -> toObject(raw(context, index)));
  }

  public V8Array getArray(int index) {
    return v8.run(context -> toArray(raw(context, index)));
  }

  /**
   * Appends a value: a handle appends its JavaScript value; Java values are converted as
   * V8ObjectUtils.pushValue describes.
   */
  public void push(Object value) {
    // Maps, Iterables and Java arrays are converted here. J2V8's push(Object) throws
    // IllegalArgumentException for them.
    v8.run(context -> ScriptRuntime.setObjectIndex(object(), length(), v8.toJS(context, value), context));
  }
}
