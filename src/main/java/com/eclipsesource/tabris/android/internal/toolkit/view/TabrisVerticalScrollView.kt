package com.eclipsesource.tabris.android.internal.toolkit.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.toolkit.util.MeasureUtil

/**
 * Vertical version of the horizontal view. The composite comes from inflated layout, and the
 * context is set after construction, so every use of either is null-safe.
 */
@SuppressLint("ViewConstructor")
open class TabrisVerticalScrollView constructor(
  context: Context, 
  attrs: AttributeSet, 
) : android.support.v4.widget.NestedScrollView(context, attrs) {
  /**
   * Stays null until tabrisContext is set, so touch and scroll events before then do not track
   * state.
   */
  open var scrollStateTracker: ScrollStateTracker? = null

  var tabrisContext: com.eclipsesource.tabris.android.TabrisContext? = null
    set(tabrisContext) {
      field = tabrisContext
      if (tabrisContext != null) {
        // Each non-null context makes a new tracker. Setting null keeps the old tracker, which
        // still holds the previous context.
        scrollStateTracker = ScrollStateTracker(
          object : ScrollStateTracker.PositionProvider {
            override fun getPosition(): Int = this@TabrisVerticalScrollView.scrollY
          },
          object : ScrollStateTracker.ScrollStateListener {
            override fun onStateChanged(state: ScrollStateTracker.ScrollState) {
              tabrisContext.objectRegistry.getRemoteObjectForObject(this@TabrisVerticalScrollView)
                ?.notify("scrollYStateChanged", "value", state.id)
            }
          }
        )
      }
    }

  private var composite: com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite? = null

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Until inflation is done, addView and removeView do nothing because composite is null.
    composite = findViewById<com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite>(R.id.vertical_scroll_view_composite)
  }

  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(MeasureUtil.unconstrainWidthMeasureSpec(this, widthMeasureSpec), MeasureUtil.unconstrainHeightMeasureSpec(this, heightMeasureSpec))
  }

  override fun scrollTo(x: Int, y: Int) {
    this.expectingProgrammaticEvent = true
    super.scrollTo(x, y)
    this.expectingProgrammaticEvent = false
  }

  override fun onInterceptTouchEvent(ev: android.view.MotionEvent): Boolean {
    scrollStateTracker?.onInterceptTouchEvent(ev)
    return super.onInterceptTouchEvent(ev)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: android.view.MotionEvent): Boolean {
    scrollStateTracker?.onTouchEvent(ev)
    return super.onTouchEvent(ev)
  }

  public override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
    super.onScrollChanged(x, y, oldX, oldY)
    scrollStateTracker?.onScrollChanged()
    if (!expectingProgrammaticEvent) {
      // With no context set, offsetY is null and no notification is sent.
      val offsetY: Float? = tabrisContext?.getWidgetToolkit()?.divideByDensityFactor(y.toFloat())
      tabrisContext?.getObjectRegistry()?.getRemoteObjectForObject(this)?.notify("scrollY", "offset", offsetY)
    }
  }

  override fun addView(child: android.view.View) {
    composite?.addView(child)
  }

  override fun removeViewAt(index: Int) {
    // A null child is skipped instead of passed to removeView.
    composite?.getChildAt(index)?.let { 
      removeView(it)
    }
  }

  override fun removeView(view: android.view.View) {
    composite?.removeView(view)
  }

  private var expectingProgrammaticEvent: Boolean = false
}
