/*
 * Hosts two drawers that are looked up by id in the inflated layout: an app drawer and a developer
 * console. Their widths are set on first access from the screen size, capped per drawer. After
 * inflation both are locked closed and given edge shadows, and closing the console hides the soft
 * keyboard. The back key closes the console first, then the app drawer. When the console's gravity
 * is NO_GRAVITY it is docked instead of sliding: onMeasure and onLayout pin it to the bottom half
 * (portrait) or the right edge (landscape) and fit the other content views into the remaining
 * space.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.toolkit.DeveloperConsoleView
import com.eclipsesource.tabris.android.internal.toolkit.IKeyEventListener
import android.view.inputmethod.InputMethodManager
import kotlin.math.roundToInt

open class TabrisDrawerLayout(context: Context, attrs: AttributeSet) : DrawerLayout(context, attrs), IKeyEventListener {

  /**
   * Resolved on first access, so it needs inflated children; the width is computed only once, with
   * a 360 dp cap.
   */
  open val developerConsole: DeveloperConsoleView by lazy {
    val console = findViewById<DeveloperConsoleView>(R.id.tabris_developer_console)
    console.layoutParams.width = getOptimalDrawerWidth(360)
    console
  }
  /**
   * Requires the console's params to be DrawerLayout.LayoutParams; every gravity check below reads
   * this cached cast.
   */
  private val developerConsoleLayoutParams: DrawerLayout.LayoutParams by lazy {
    developerConsole.layoutParams as DrawerLayout.LayoutParams
  }

  /**
   * Resolved on first access like the console, but with a 320 dp cap.
   */
  open val appDrawer: Composite by lazy {
    val appDrawer = findViewById<Composite>(R.id.tabris_app_drawer)
    appDrawer.layoutParams.width = getOptimalDrawerWidth(320)
    appDrawer
  }

  // orientation of the screen, determined once at construction
  private val screenVertical: Boolean

  /**
   * The context must be an Activity or the cast throws; a square screen counts as horizontal,
   * since only height strictly greater than width is vertical.
   */
  init {
    val point = Point()
    (context as Activity).windowManager.defaultDisplay.getSize(point)
    screenVertical = point.y > point.x
  }

  /**
   * Reads and writes go straight through to DrawerLayout's per-drawer lock mode.
   */
  var developerConsoleLockMode: Int
    get() = getDrawerLockMode(developerConsole)
    set(lockMode) = setDrawerLockMode(lockMode, developerConsole)
  var appDrawerLockMode: Int
    get() = getDrawerLockMode(appDrawer)
    set(lockMode) = setDrawerLockMode(lockMode, appDrawer)

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Runs after inflation so the lazy lookups find their children; both drawers start locked
    // closed until unlocked elsewhere.
    appDrawerLockMode = LOCK_MODE_LOCKED_CLOSED
    developerConsoleLockMode = LOCK_MODE_LOCKED_CLOSED
    setDrawerShadow()
    addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
      override fun onDrawerClosed(drawerView: View) {
        if (drawerView == developerConsole) {
          // Hides the keyboard when the console closes, but not when the app drawer closes.
          context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windowToken, 0)
        }
      }
    })
  }

  /**
   * Takes the smaller screen side minus the theme's action bar height, capped at maxWidth dp.
   * Example: 720x1280 px at density 2 with a 112 px bar gives min(720-112, 320*2) = min(608, 640)
   * = 608.
   */
  private fun getOptimalDrawerWidth(maxWidth: Int): Int {
    val metrics = DisplayMetrics()
    (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
    val smallestWidth = Math.min(metrics.widthPixels, metrics.heightPixels)
    val value = TypedValue()
    context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)
    val actionbarHeight = TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
    return Math.min(smallestWidth - actionbarHeight, (maxWidth * metrics.density).roundToInt())
  }


  /**
   * Sets one shadow for each drawer's edge, using the gravity declared in its layout params.
   */
  private fun setDrawerShadow() {
    val layoutParams = appDrawer.layoutParams as DrawerLayout.LayoutParams
    var gravity = layoutParams.gravity
    setDrawerShadow(getDrawerShadowResId(gravity), gravity)
    gravity = developerConsoleLayoutParams.gravity
    setDrawerShadow(getDrawerShadowResId(gravity), gravity)
  }

  // ignore lint checks of unknown RTL-gravity
  @SuppressLint("RtlHardcoded")
  private fun getDrawerShadowResId(gravity: Int): Int =
      if (GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this)) == Gravity.LEFT)
      /**
       * A drawer resolving to the left edge casts its shadow to the right; any other gravity gets
       * the left shadow.
       */
      R.drawable.drawer_shadow_right else R.drawable.drawer_shadow_left

  override fun getKeyEventPriority() = IKeyEventListener.Priority.HIGH

  /**
   * Only BACK is consumed. The console is checked first, and only when it is a real sliding
   * drawer; a docked console is never closed here.
   */
  override fun onKeyEvent(keyEvent: KeyEvent): Boolean {
    val keyCode = keyEvent.keyCode
    var handled = false
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      if (developerConsoleLayoutParams.gravity != Gravity.NO_GRAVITY && isDrawerOpen(developerConsole)) {
        closeDrawer(developerConsole)
        handled = true
      } else if (isDrawerOpen(appDrawer)) {
        closeDrawer(appDrawer)
        handled = true
      }
    }
    return handled
  }

  open fun openAppDrawer() {
    // Does nothing unless the app drawer is unlocked, so the closed lock from onFinishInflate
    // blocks it.
    if (appDrawerLockMode == LOCK_MODE_UNLOCKED) {
      openDrawer(appDrawer)
    }
  }

  fun closeAppDrawer() {
    closeDrawer(appDrawer)
  }

  fun openDeveloperConsole(animated: Boolean) {
      openDrawer(developerConsole, animated)
  }

  fun closeDeveloperConsole(animated: Boolean) {
    closeDrawer(developerConsole, animated)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Docked mode: super has already measured everything, and this overrides the console and
    // content sizes.
    if (developerConsoleLayoutParams.gravity == Gravity.NO_GRAVITY) {
      if (screenVertical) {
        measureVertical(widthMeasureSpec, heightMeasureSpec)
      } else {
        measureHorizontal(widthMeasureSpec, heightMeasureSpec)
      }
    }
  }

  private fun measureVertical(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val lp = developerConsoleLayoutParams
    val width = MeasureSpec.getSize(widthMeasureSpec)
    // The console takes half the height; for a 1920 px spec it gets 960 and the content gets the
    // other 960.
    val drawerHeight = MeasureSpec.getSize(heightMeasureSpec) / 2
    val childWidthSpec = MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY)
    val childHeightSpec = MeasureSpec.makeMeasureSpec(drawerHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
    developerConsole.measure(childWidthSpec, childHeightSpec)
    measureRemainingContentViews(width, MeasureSpec.getSize(heightMeasureSpec) - drawerHeight)
  }

  private fun measureHorizontal(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val lp = developerConsoleLayoutParams
    val height = MeasureSpec.getSize(heightMeasureSpec)
    // Width comes from the same rule as the app drawer; the content receives the spec width minus
    // it.
    val drawerWidth = getOptimalDrawerWidth(320)
    val childWidthSpec = MeasureSpec.makeMeasureSpec(drawerWidth - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY)
    val childHeightSpec = MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
    developerConsole.measure(childWidthSpec, childHeightSpec)
    measureRemainingContentViews(MeasureSpec.getSize(widthMeasureSpec) - drawerWidth, height)
  }

  private fun measureRemainingContentViews(width: Int, height: Int) {
    var i = 0
    val childCount = childCount
    while (i < childCount) {
      val child = getChildAt(i)
      val lp = child.layoutParams as DrawerLayout.LayoutParams
      // Skips sliding drawers, since they have a gravity, so their sizes from super stay as they
      // are.
      if (child != developerConsole && lp.gravity == Gravity.NO_GRAVITY) {
        val childWidthSpec = MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY)
        val childHeightSpec =
            MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
        child.measure(childWidthSpec, childHeightSpec)
      }
      i++
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    if (developerConsoleLayoutParams.gravity == Gravity.NO_GRAVITY) {
      if (screenVertical) {
        layoutVertical(bottom)
      } else {
        layoutHorizontal(right)
      }
    }
  }


  private fun layoutVertical(bottom: Int) {
    val lp = developerConsoleLayoutParams
    // Pins the console to the bottom, using the height measured in measureVertical.
    developerConsole.layout(lp.leftMargin,
        bottom - developerConsole.measuredHeight,
        lp.leftMargin + developerConsole.measuredWidth, bottom)
    // The content views stretch from their top margin to this height, filling the space above the
    // console.
    val height = bottom - developerConsole.measuredHeight
    var i = 0
    val childCount = childCount
    while (i < childCount) {
      val child = getChildAt(i)
      val lp = child.layoutParams as DrawerLayout.LayoutParams
      if (child != developerConsole && lp.gravity == Gravity.NO_GRAVITY) {
        child.layout(lp.leftMargin, lp.topMargin,
            lp.leftMargin + child.measuredWidth, lp.topMargin + height)
      }
      i++
    }
  }

  private fun layoutHorizontal(right: Int) {
    val lp = developerConsoleLayoutParams
    // Pins the console to the right edge at its measured width; the content ends where the console
    // begins.
    developerConsole.layout(right - developerConsole.measuredWidth, lp.topMargin,
        right, lp.topMargin + developerConsole.measuredHeight)
    val width = right - developerConsole.measuredWidth
    var i = 0
    val childCount = childCount
    while (i < childCount) {
      val child = getChildAt(i)
      val lp = child.layoutParams as DrawerLayout.LayoutParams
      if (child != developerConsole && lp.gravity == Gravity.NO_GRAVITY) {
        child.layout(lp.leftMargin, lp.topMargin,
            lp.leftMargin + width, lp.topMargin + child.measuredHeight)
      }
      i++
    }
  }
}
