/*
 * Extends the support Toolbar with theme-based default colors for the title and actions. It tints
 * the navigation, overflow and menu icons with actionColor, and colors menu text views with
 * actionTextColor, or actionColor when that is unset. updateActions reapplies all of these. The
 * navigation Action sets the navigation icon, content description and a click listener that sends
 * "select" to the action's remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.v4.graphics.ColorUtils
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.ActionMenuView
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.tabris.android.internal.toolkit.view.Action

import kotlin.math.roundToInt

open class TabrisToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {

  private var _actionTextColor: Int? = null

  /**
   * Created and added to the toolbar on first access only. The cast works because the Toolbar
   * gives added children margin-capable layout params.
   */
  val titleImageView: ImageView by lazy {
    ImageView(context)
      .also { addView(it) }
      .also { imageView ->
        (imageView.layoutParams as ViewGroup.MarginLayoutParams).also {
          it.marginStart = resources.getDimensionPixelOffset(R.dimen.spacing_normal)
        }.also {
          imageView.layoutParams = it
        }
      }
  }

  /**
   * Assigning null falls back to the theme's foreground color, so the stored value is never null
   * after a set.
   */
  open var titleColor: Int? = getToolbarColor(android.R.attr.colorForeground)
    set(value) {
      field = value ?: getToolbarColor(android.R.attr.colorForeground)
      super.setTitleTextColor(field!!)
    }

  var actionColor: Int? = null
    set(value) {
      field = value
      updateActions()
    }

  /**
   * The getter falls back to the theme's actionMenuTextColor. updateMenuItemTextColor reads only
   * the backing field and actionColor, though.
   */
  var actionTextColor: Int?
    get() = _actionTextColor ?: getToolbarColor(android.R.attr.actionMenuTextColor)
    set(value) {
      _actionTextColor = value
      updateMenuItemTextColor()
    }

  /**
   * Assigning the same action again does not re-attach it; assigning another action or null
   * detaches the current action.
   */
  var navigationAction: Action? = null
    set(action) {
      if (action != navigationAction) {
        navigationAction?.detach()
        action?.attachToNavigationAction(this)
      }
      field = action
      updateNavigationAction()
    }

  private fun getToolbarColor(attr: Int): Int {
    val textColorResourceId = ThemeUtil.getResIdFromStyle(context, R.attr.mainToolbarTheme, attr)
    // Resources.getColor with a Theme exists from API 23 on; older versions use the one-argument
    // form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      context.resources.getColor(textColorResourceId, context.theme)
    } else {
      context.resources.getColor(textColorResourceId)
    }
  }

  private fun updateMenuItemIconTint() {
    val menu = menu
    for (itemIndex in 0 until menu.size()) {
      val menuItem = menu.getItem(itemIndex)
      // When actionColor is null, tintActionDrawable clears the tint, so menu icons show their own
      // colors.
      menuItem.icon = tintActionDrawable(menuItem.icon, actionColor)
    }
  }

  private fun updateOverflowIconTint() {
    // Unlike menu items, the overflow icon falls back to the theme's action menu text color.
    overflowIcon = tintActionDrawable(overflowIcon, actionColor ?: getToolbarColor(android.R.attr.actionMenuTextColor))
  }

  private fun updateNavigationIconTint() {
    // Calls super to avoid the overridden setNavigationIcon, which would call this method again
    // without end.
    super.setNavigationIcon(tintActionDrawable(navigationIcon, actionColor))
  }

  private fun tintActionDrawable(icon: Drawable?, color: Int?): Drawable? {
    var dr = icon
    if (dr != null) {
      // unwrap returns the same drawable when it was never wrapped. That case with no color only
      // needs its tint cleared.
      val unwrapped = DrawableCompat.unwrap<Drawable?>(dr)
      if (unwrapped == dr && color == null) {
        // an unwrapped drawable without a color only gets its tint cleared
        DrawableCompat.setTintList(unwrapped, null)
      } else {
        dr = DrawableCompat.wrap(dr)
        // A null tint list removes any tint that was set earlier.
        DrawableCompat.setTintList(dr, if (color != null) ColorStateList.valueOf(color) else null)
      }
    }
    return dr
  }

  /**
   * Does nothing when neither text color nor actionColor is set. Text views inside each
   * ActionMenuView get a color state list. Disabled items use 40% of the alpha, so 255 becomes
   * 102. The disabled state comes first because the empty state set matches every view.
   */
  private fun updateMenuItemTextColor() {
    (_actionTextColor ?: actionColor)?.let { textColor ->
      (0 until childCount).forEach { childIndex ->
        (getChildAt(childIndex) as? ActionMenuView)?.let { actionMenuView ->
          (0 until actionMenuView.childCount).forEach { actionMenuIndex ->
            (actionMenuView.getChildAt(actionMenuIndex) as? TextView)?.let { textView ->
              textView.setTextColor(ColorStateList(
                  arrayOf(
                      intArrayOf(-android.R.attr.state_enabled),
                      intArrayOf()
                  ),
                  intArrayOf(
                      ColorUtils.setAlphaComponent(textColor, (Color.alpha(textColor) * 0.4f).roundToInt()),
                      textColor
                  )
              ))
            }
          }
        }
      }
    }
  }

  fun updateActions() {
    updateNavigationIconTint()
    updateOverflowIconTint()
    updateMenuItemIconTint()
    updateMenuItemTextColor()
    // Runs last, since it sets the navigation icon again, which tints it once more.
    updateNavigationAction()
  }

  private fun updateNavigationAction() {
    navigationAction?.let { action ->
      setNavigationIcon(action.image)
      setNavigationContentDescription(action.title)
      setNavigationOnClickListener(NavigationListener(action))
    }
  }

  override fun setNavigationIcon(@DrawableRes resId: Int) {
    super.setNavigationIcon(resId)
    updateNavigationIconTint()
  }

  override fun setNavigationIcon(icon: Drawable?) {
    super.setNavigationIcon(icon)
    updateNavigationIconTint()
  }

  class NavigationListener(private val navigationAction: Action) : View.OnClickListener {

    override fun onClick(view: View?) {
      // Sends "select" only when the action has a remote object.
      ActivityUtil.getTabrisActivity(view).getRemoteObject(navigationAction)?.notify("select")
    }
  }
}
