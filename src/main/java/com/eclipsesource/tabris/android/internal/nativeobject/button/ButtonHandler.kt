package com.eclipsesource.tabris.android.internal.nativeobject.button

import android.app.Activity
import android.support.v7.widget.AppCompatButton
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.Property
import com.eclipsesource.tabris.android.internal.nativeobject.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.internal.operator.ButtonTransformationMethod
import com.eclipsesource.v8.V8Object

/**
 * Handler for "tabris.Button" and the base of the compound buttons: the view properties plus
 * "text" and "alignment", and the "select" event on click.
 */
open class ButtonHandler<T : Button>(private val activity: Activity, private val tabrisContext: TabrisContext) : ViewHandler<T>(tabrisContext) {

  override val type: String
    get() = "tabris.Button"

  /**
   * Lazy, so super.properties is read on first use, after construction. Text and alignment follow
   * the view properties and are applied after them.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(TextProperty, AlignmentProperty)
  }

  @Suppress("UNCHECKED_CAST")
  override fun create(id: String, properties: V8Object): T {
    return object : AppCompatButton(activity) {
      override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // A button wrapped to its content measures at its natural size.
        super.onMeasure(unconstrainWidthSpec(widthSpec), unconstrainHeightSpec(heightSpec))
      }
    }.apply {
      // The text is shown as given, not in the theme's capitals.
      transformationMethod = ButtonTransformationMethod()
    } as T
  }

  override fun listen(id: String, view: T, event: String, listen: Boolean) {
    super.listen(id, view, event, listen)
    // Compound buttons send "select" with their checked state from CompoundButtonHandler, so a
    // click must not send a second one.
    if (event == "select" && view !is CompoundButton) {
      view.setOnClickListener(if (listen) View.OnClickListener {
        // Nothing is sent when the clicked view has no remote object.
        tabrisContext.objectRegistry.getRemoteObjectForObject(it)?.notify("select")
      } else null)
    }
  }

  private object TextProperty : StringProperty<TextView>("text",
      { button, text -> button.text = text },
      { button -> button.text.toString() })

  /**
   * "left" and "right" align the text to that side, anything else centres it.
   */
  private object AlignmentProperty : StringProperty<TextView>("alignment",
      { button, alignment ->
        button.gravity = when (alignment) {
          "left" -> Gravity.LEFT or Gravity.CENTER_VERTICAL
          "right" -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
          else -> Gravity.CENTER
        }
      },
      { button ->
        when (button.gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
          // Masking drops the vertical bits, so "left" set as LEFT | CENTER_VERTICAL reads back as
          // "left".
          Gravity.LEFT -> "left"
          Gravity.RIGHT -> "right"
          else -> "center"
        }
      })
}
