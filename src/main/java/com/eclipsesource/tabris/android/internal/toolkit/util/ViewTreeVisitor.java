package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view tree, the root first and then each child's subtree in order, and hands every view
 * of the visitor's type to the visitor.
 */
public class ViewTreeVisitor {

  public static <T> void accept(View root, ViewTypeVisitor<T> visitor) {
    // The root is visited before its children; recursion depth equals the depth of the tree.
    visitor.visit(root);
    if (root instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) root;
      // The child count is read every turn, so children a visitor adds or removes change what is
      // walked.
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        accept(viewGroup.getChildAt(i), visitor);
      }
    }
  }

  public static abstract class ViewTypeVisitor<T> {

    private final Class<T> type;

    public ViewTypeVisitor(Class<T> type) {
      this.type = type;
    }

    void visit(View view) {
      if (type.isInstance(view)) {
        doVisit(type.cast(view));
      }
    }

    public abstract void doVisit(T view);
  }
}
