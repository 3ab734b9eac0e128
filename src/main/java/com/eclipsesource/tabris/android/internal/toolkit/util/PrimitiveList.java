package com.eclipsesource.tabris.android.internal.toolkit.util;

import java.util.List;

/**
 * A read-only list of primitive values and nested lists, with typed getters that throw when the
 * element at the index has another type.
 */
public interface PrimitiveList {

  /**
   * Untyped access; the getters below check the element's type.
   */
  Object get(int index);

  PrimitiveList getAsList(int index);

  double getAsDouble(int index);

  float getAsFloat(int index);

  boolean getAsBoolean(int index);

  String getAsString(int index);

  int getAsInteger(int index);

  /**
   * A copy with nested lists turned into plain lists.
   */
  List<?> toList();

  int size();
}
