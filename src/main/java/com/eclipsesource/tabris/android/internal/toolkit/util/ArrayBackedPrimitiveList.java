package com.eclipsesource.tabris.android.internal.toolkit.util;

/**
 * A PrimitiveList whose values live in shared typed arrays. A view describes one value by its
 * index; with a previous view given, it starts in the arrays right after that view's value.
 */
public interface ArrayBackedPrimitiveList extends PrimitiveList {

  /**
   * The lookup locates the value; previousView fixes where in the arrays this view begins.
   */
  ArrayBackedPrimitiveList createView(ArrayBackedPrimitiveListImpl.Index lookup, ArrayBackedPrimitiveList previousView);
}
