package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.view.ViewParent;

/**
 * Walks up from a view parent through all its ancestors, nearest first, and hands every one of the
 * visitor's type to the visitor.
 */
public class ViewParentVisitor {

  public static <T> void accept(ViewParent start, ViewParentTypeVisitor<T> visitor) {
    ViewParent parent = start;
    // Stops past the topmost parent, whose getParent() is null.
    while (parent != null) {
      visitor.visit(parent);
      parent = parent.getParent();
    }
  }

  public static abstract class ViewParentTypeVisitor<T> {

    private final Class<T> type;

    public ViewParentTypeVisitor(Class<T> type) {
      this.type = type;
    }

    /**
     * Parents of another type are skipped, but the walk goes on past them.
     */
    void visit(ViewParent parent) {
      if (type.isInstance(parent)) {
        doVisit(type.cast(parent));
      }
    }

    public abstract void doVisit(T parent);
  }
}
