// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

import org.mozilla.javascript.Undefined;

/**
 * A handle to a JavaScript value of a runtime. Handles are plain Java objects over Rhino values:
 * release() only records that the handle is no longer used.
 */
public abstract class V8Value {

  public static final int NULL = 0;
  public static final int INTEGER = 1;
  public static final int DOUBLE = 2;
  public static final int BOOLEAN = 3;
  public static final int STRING = 4;
  public static final int V8_ARRAY = 5;
  public static final int V8_OBJECT = 6;
  public static final int V8_FUNCTION = 7;
  public static final int V8_TYPED_ARRAY = 8;
  public static final int V8_ARRAY_BUFFER = 9;
  public static final int UNDEFINED = 99;

  V8 v8;
  Object value;
  private boolean released;

  V8Value(V8 v8, Object value) {
    this.v8 = v8;
    this.value = value;
  }

  public V8 getRuntime() {
    return v8;
  }

  public boolean isUndefined() {
    return Undefined.isUndefined(value);
  }

  public void release() {
    released = true;
  }

  public boolean isReleased() {
    return released;
  }
}
