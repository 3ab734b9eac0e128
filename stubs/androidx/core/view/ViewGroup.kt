// Stand-in for the one extension of the Android KTX core library that this project uses
// (the library itself is not available here), written for this project.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

/**
 * Returns the child view at [index]; throws IndexOutOfBoundsException when there is none.
 */
operator fun ViewGroup.get(index: Int): View =
  getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
