// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8.utils.typedarrays;

import java.nio.ByteBuffer;

/**
 * Java form of a JavaScript typed array: the bytes of its view, shared with the script.
 */
public class TypedArray {

  private final ByteBuffer byteBuffer;

  public TypedArray(ByteBuffer byteBuffer) {
    this.byteBuffer = byteBuffer;
  }

  public ByteBuffer getByteBuffer() {
    return byteBuffer;
  }
}
