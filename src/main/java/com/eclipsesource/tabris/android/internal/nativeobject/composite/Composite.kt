package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.content.Context
import android.util.AttributeSet
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisConstraintLayout

/**
 * The container of "tabris.Composite" and of the views built on it; its children are placed by
 * their layoutData.
 */
open class Composite : TabrisConstraintLayout {

  /**
   * Used when the view is built in code.
   */
  constructor(context: Context) : super(context)

  /**
   * Used when the view is inflated from XML with layout attributes.
   */
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
