// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8;

import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A handle to a JavaScript typed array (Int8Array, Uint8Array, Float32Array, ...); its elements
 * are read as those of an array.
 */
public class V8TypedArray extends V8Array {

  V8TypedArray(V8 v8, Object value) {
    super(v8, value);
  }

  /**
   * A new ByteBuffer over the bytes this view covers in its ArrayBuffer (shared, not copied),
   * position 0, limit and capacity the view's byte length.
   */
  public ByteBuffer getByteBuffer() {
    NativeTypedArrayView<?> view = (NativeTypedArrayView<?>) value;
    byte[] bytes = view.getBuffer().getBuffer();
    return ByteBuffer.wrap(bytes, view.getByteOffset(), view.getByteLength()).slice().order(ByteOrder.nativeOrder());
  }
}
