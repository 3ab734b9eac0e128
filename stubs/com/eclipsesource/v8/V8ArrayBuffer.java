// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A handle to a JavaScript ArrayBuffer.
 */
public class V8ArrayBuffer extends V8Object {

  V8ArrayBuffer(V8 v8, Object value) {
    super(v8, value);
  }

  /**
   * A new ByteBuffer over the buffer's bytes (shared, not copied), position 0, limit and capacity
   * the byte length.
   */
  public ByteBuffer getBackingStore() {
    // This is a heap buffer here; J2V8 returns a direct one.
    return ByteBuffer.wrap(((NativeArrayBuffer) value).getBuffer()).order(ByteOrder.nativeOrder());
  }
}
