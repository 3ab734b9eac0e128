package com.eclipsesource.tabris.android.internal.nativeobject.popover

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

/**
 * A dialog that shows a composite. It is not a view, so [width] can be nullable.
 */
class Popover(activity: Activity) {

  val composite = Composite(activity)
  /**
   * The composite is the dialog's whole content.
   */
  private val dialog = Dialog(activity).apply { setContentView(composite) }

  /**
   * In px; null wraps the content.
   */
  var width: Int? = null
    set(value) {
      field = value
      // The height always wraps the content; with no window yet, the width is only stored.
      dialog.window?.setLayout(value ?: WRAP_CONTENT, WRAP_CONTENT)
    }

  fun show() {
    dialog.show()
  }

  fun dismiss() {
    dialog.dismiss()
  }
}
