// Stand-in for the JS engine binding, written on Rhino (org.mozilla:rhino) for this project.
package com.eclipsesource.v8.utils.typedarrays;

import java.nio.ByteBuffer;

/**
 * Java form of a JavaScript ArrayBuffer: its bytes in a ByteBuffer. Converted from JavaScript it
 * shares the script's bytes; converted to JavaScript the bytes from 0 to the capacity are copied.
 */
public class ArrayBuffer {

  private final ByteBuffer byteBuffer;

  public ArrayBuffer(ByteBuffer byteBuffer) {
    this.byteBuffer = byteBuffer;
  }

  public ByteBuffer getByteBuffer() {
    return byteBuffer;
  }
}
