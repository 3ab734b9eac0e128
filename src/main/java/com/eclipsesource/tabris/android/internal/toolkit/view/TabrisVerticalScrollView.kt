/*
 * Scroll view that scrolls vertically, is inflated from a layout and places children in a
 * Composite looked up by id. It does nothing until it is set up. The Composite appears only after
 * onFinishInflate, and the ScrollStateTracker only after a non-null tabrisContext is assigned.
 * Before then, the null-safe calls make tracking, notifications and child changes no-ops. After
 * setup, it reports "scrollYStateChanged" and "scrollY" the same way the horizontal view reports
 * its x events, using scrollY.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.toolkit.util.MeasureUtil

@SuppressLint("ViewConstructor")
open class TabrisVerticalScrollView(
  context: Context,
  attrs: AttributeSet,
) : NestedScrollView(context, attrs) {
  /**
   * Stays null until a non-null context is set. Assigning null afterwards leaves the existing
   * tracker in place.
   */
  open var scrollStateTracker: ScrollStateTracker? = null

  var tabrisContext: TabrisContext? = null
    set(tabrisContext) {
      field = tabrisContext
      if (tabrisContext != null) {
        // Each non-null assignment builds a fresh tracker, which starts again at REST with no
        // touch recorded.
        scrollStateTracker = ScrollStateTracker(
          object : ScrollStateTracker.PositionProvider {
            override fun getPosition(): Int = this@TabrisVerticalScrollView.scrollY
          },
          object : ScrollStateTracker.ScrollStateListener {
            override fun onStateChanged(state: ScrollStateTracker.ScrollState) {
              // Captures the setter's parameter, which is already known to be non-null, so the
              // listener needs no null checks.
              tabrisContext.objectRegistry.getRemoteObjectForObject(this@TabrisVerticalScrollView)
                ?.notify("scrollYStateChanged", "value", state.id)
            }
          }
        )
      }
    }

  private var composite: Composite? = null

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Until inflation finishes this is null, and addView, removeView and removeViewAt do nothing.
    composite = findViewById<Composite>(R.id.vertical_scroll_view_composite)
  }

  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(MeasureUtil.unconstrainWidthMeasureSpec(this, widthMeasureSpec), MeasureUtil.unconstrainHeightMeasureSpec(this, heightMeasureSpec))
  }

  override fun scrollTo(x: Int, y: Int) {
    // Same flag handling as the horizontal view: the offset event from this synchronous scroll is
    // not sent.
    expectingProgrammaticEvent = true
    super.scrollTo(x, y)
    expectingProgrammaticEvent = false
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Events that arrive before a context is set are not tracked, so the first tracked gesture may
    // begin without its down event.
    scrollStateTracker?.onInterceptTouchEvent(ev)
    return super.onInterceptTouchEvent(ev)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    scrollStateTracker?.onTouchEvent(ev)
    return super.onTouchEvent(ev)
  }

  public override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
    super.onScrollChanged(x, y, oldX, oldY)
    // Runs for scrolls made by code too, so states still change during scrollTo.
    scrollStateTracker?.onScrollChanged()
    if (!expectingProgrammaticEvent) {
      // With no context set, offsetY is null and no notification is sent.
      val offsetY: Float? = tabrisContext?.widgetToolkit?.divideByDensityFactor(y.toFloat())
      tabrisContext?.objectRegistry?.getRemoteObjectForObject(this)?.notify("scrollY", "offset", offsetY)
    }
  }

  override fun addView(child: View) {
    // If the Composite is not found yet, the child is not added anywhere.
    composite?.addView(child)
  }

  override fun removeViewAt(index: Int) {
    // An index out of range makes getChildAt return null, so nothing is removed.
    composite?.getChildAt(index)?.let {
      removeView(it)
    }
  }

  override fun removeView(view: View) {
    composite?.removeView(view)
  }

  /**
   * True only while scrollTo runs, so onScrollChanged can skip the offset event.
   */
  private var expectingProgrammaticEvent: Boolean = false
}
