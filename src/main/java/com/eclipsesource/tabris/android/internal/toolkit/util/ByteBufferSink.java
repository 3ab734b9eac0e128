/*
 * Acts as an Okio sink that copies every written byte into a caller-supplied ByteBuffer at its
 * current position. A scratch array is kept and reused while successive writes have the same
 * byteCount. flush and close do nothing.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public class ByteBufferSink implements Sink {
  private final ByteBuffer byteBuffer;
  private final Timeout timeout;
  private byte[] bytes;

  public ByteBufferSink(ByteBuffer byteBuffer) {
    this.byteBuffer = byteBuffer;
    this.timeout = new Timeout();
  }

  @Override
  public void write(@NonNull Buffer source, long byteCount) throws IOException {
    // byteCount is narrowed to int, and readFully fills the whole array, so its length must equal
    // byteCount.
    if (bytes == null || bytes.length != byteCount) {
      bytes = new byte[(int) byteCount];
    }
    source.readFully(bytes);
    // put advances the buffer's position and throws BufferOverflowException when fewer bytes
    // remain than were written.
    byteBuffer.put(bytes, 0, (int) byteCount);
  }

  @Override
  public void flush() throws IOException {

  }

  @Override
  public void close() throws IOException {

  }

  @Override
  public Timeout timeout() {
    return this.timeout;
  }

  @Override
  public String toString() {
    return "sink(" + byteBuffer + ")";
  }
}
