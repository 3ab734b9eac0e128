/*
 * Scroll view that scrolls horizontally and places every added child in one inner Composite, so
 * child add and remove calls go to that Composite. Touch and scroll callbacks feed a
 * ScrollStateTracker. Its state changes reach the remote object as "scrollXStateChanged" with the
 * state id. Scrolls not made by scrollTo also send "scrollX" with the converted offset. A flag set
 * around scrollTo tells the two cases apart.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.toolkit.util.MeasureUtil

@SuppressLint("ViewConstructor")
open class TabrisHorizontalScrollView(
  activity: Activity,
  private val tabrisContext: TabrisContext,
) : HorizontalScrollView(activity) {
  /**
   * Samples scrollX for the position. If the registry has no remote object for this view, the safe
   * call skips the notification.
   */
  open var scrollStateTracker: ScrollStateTracker = ScrollStateTracker(
    object : ScrollStateTracker.PositionProvider {
      override fun getPosition(): Int = this@TabrisHorizontalScrollView.scrollX
    },
    object : ScrollStateTracker.ScrollStateListener {
      override fun onStateChanged(state: ScrollStateTracker.ScrollState) {
        tabrisContext.objectRegistry.getRemoteObjectForObject(this@TabrisHorizontalScrollView)
          ?.notify("scrollXStateChanged", "value", state.id)
      }
    }
  )

  private val composite: Composite

  init {
    isFillViewport = true
    composite = Composite(activity)
    // Added through super so the Composite becomes the scroll view's own child, because the
    // addView(View) override below would put it inside itself. With fill viewport set, the
    // Composite is stretched to at least the viewport width.
    super.addView(composite, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
  }

  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(MeasureUtil.unconstrainWidthMeasureSpec(this, widthMeasureSpec), MeasureUtil.unconstrainHeightMeasureSpec(this, heightMeasureSpec))
  }

  override fun scrollTo(x: Int, y: Int) {
    // The onScrollChanged that this makes comes from code, not the user, so its offset is not sent
    // back.
    expectingProgrammaticEvent = true
    super.scrollTo(x, y)
    // Cleared right after the call, so only the onScrollChanged fired inside this scrollTo counts
    // as made by code.
    expectingProgrammaticEvent = false
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // The tracker sees each event before the base class decides whether to intercept, and the
    // result is passed back unchanged.
    scrollStateTracker.onInterceptTouchEvent(ev)
    return super.onInterceptTouchEvent(ev)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    scrollStateTracker.onTouchEvent(ev)
    return super.onTouchEvent(ev)
  }

  public override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
    super.onScrollChanged(x, y, oldX, oldY)
    // The tracker also runs for scrolls made by code, so scrollTo still produces SCROLL and then
    // REST states. Only the offset event below is suppressed.
    scrollStateTracker.onScrollChanged()
    if (!expectingProgrammaticEvent) {
      val offsetX: Float = tabrisContext.widgetToolkit.divideByDensityFactor(x.toFloat())
      tabrisContext.objectRegistry.getRemoteObjectForObject(this)?.notify("scrollX", "offset", offsetX)
    }
  }

  override fun addView(child: View) {
    composite.addView(child)
  }

  override fun removeViewAt(index: Int) {
    // The index counts the Composite's children, not the scroll view's. Index 0 removes the first
    // added child and never the Composite itself.
    removeView(composite.getChildAt(index))
  }

  override fun removeView(view: View) {
    composite.removeView(view)
  }

  /**
   * True only while scrollTo runs.
   */
  private var expectingProgrammaticEvent: Boolean = false
}
