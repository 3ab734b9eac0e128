package com.eclipsesource.tabris.android.internal.operator;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows a button's text as it is given. Setting it replaces the theme's all-caps transformation.
 */
public class ButtonTransformationMethod implements TransformationMethod {

  @Override
  public CharSequence getTransformation( CharSequence source, View view ) {
    // The source comes back unchanged, so no case change or other transformation is applied.
    return source;
  }

  @Override
  public void onFocusChanged( View view,
                              CharSequence sourceText,
                              boolean focused,
                              int direction,
                              Rect previouslyFocusedRect )
  {
    // the text does not change with the focus
  }
}
