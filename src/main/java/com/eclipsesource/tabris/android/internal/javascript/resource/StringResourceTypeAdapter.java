package com.eclipsesource.tabris.android.internal.javascript.resource;

import java.nio.charset.Charset;

/**
 * Reads a resource as UTF-8 text. The type parameter is not used; it lets callers create the
 * adapter with a diamond.
 */
public class StringResourceTypeAdapter<T> implements ResourceTypeAdapter<String> {

  private static final Charset UTF_8 = Charset.forName("UTF-8");

  @Override
  public String adapt(byte[] data) {
    // Invalid UTF-8 sequences become replacement characters instead of failing.
    return new String(data, UTF_8);
  }

}
