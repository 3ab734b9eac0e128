/*
 * Toggles touch feedback on a view from the "highlightOnTouch" boolean, choosing a strategy by API
 * level. From API 23 it sets a TabrisRippleDrawable tinted with the theme's colorControlHighlight
 * as the view foreground and makes the view clickable; disabling removes the foreground. Below API
 * 23 it adds or removes a ShowTouchListener on the CompositeTouchListener registered for the
 * view's remote object id. Null is handled like false in both paths.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import android.view.View
import android.widget.EditText
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.BooleanProperty
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeTouchListener
import com.eclipsesource.tabris.android.internal.toolkit.view.ShowTouchListener
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRippleDrawable
import com.eclipsesource.tabris.android.internal.toolkit.view.ViewUtil

class HighlightOnTouchProperty(val tabrisContext: TabrisContext) : BooleanProperty<View>("highlightOnTouch") {

  override fun set(view: View, highlightOnTouch: Boolean?) {
    // View.foreground is available on every View only from API 23.
    if (SDK_INT >= M) {
      setHighlightOnTouchApi23(view, highlightOnTouch)
    } else {
      setHighlightOnTouchPreApi23(view, highlightOnTouch)
    }
  }

  private fun setHighlightOnTouchApi23(view: View, showTouch: Boolean?) {
    if (showTouch == true) {
      setHighlightOnTouchApi23Enabled(view)
    } else {
      setHighlightOnTouchApi23Disabled(view)
    }
  }

  @TargetApi(M)
  private fun setHighlightOnTouchApi23Enabled(view: View) {
    // The view's context must be an Activity, otherwise the cast throws.
    val context = view.context as Activity
    val rippleColor = context.resources.getColor(ThemeUtil.getAttrResId(context, R.attr.colorControlHighlight), context.theme)
    view.foreground = TabrisRippleDrawable(rippleColor)
    view.isClickable = true
    // An EditText keeps its focusability so it can still take text input.
    if (view !is EditText) {
      view.isFocusable = false
    }
  }

  @TargetApi(M)
  private fun setHighlightOnTouchApi23Disabled(view: View) {
    view.foreground = null
    val viewUtil = ViewUtil(tabrisContext.objectRegistry, tabrisContext.listenerRegistry)
    // Clickable is only cleared when ViewUtil decides, using the object and listener registries,
    // that the view no longer needs it.
    if (viewUtil.shouldRemoveClickable(view)) {
      view.isClickable = false
    }
    if (view !is EditText) {
      view.isFocusable = true
    }
  }

  private fun setHighlightOnTouchPreApi23(view: View, showTouch: Boolean?) {
    // The id is null when the view has no registered remote object.
    val widgetId = tabrisContext.objectRegistry.getRemoteObjectForObject(view)?.id
    val touchListener = tabrisContext.listenerRegistry.findListener(widgetId, CompositeTouchListener::class.java)
    // Without a registered CompositeTouchListener the call does nothing.
    if (touchListener != null) {
      if (showTouch == true) {
        val context = view.context as Activity
        touchListener.addListener(ShowTouchListener(context, tabrisContext))
      } else {
        touchListener.removeListeners(ShowTouchListener::class.java)
      }
    }
  }
}
