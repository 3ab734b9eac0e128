/*
 * Derives a rest, drag or scroll state for a scrolling view from its touch events and scroll
 * callbacks, and reports each change once to the listener. A down event marks the view as touched,
 * so scrolls count as DRAG. An up or cancel event, or a scroll while not touched, starts a delayed
 * check. The check samples the position every 100 ms until two samples match with no touch, then
 * reports REST.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view

import android.os.Handler
import android.support.annotation.VisibleForTesting
import android.view.MotionEvent

open class ScrollStateTracker(
  @VisibleForTesting internal val positionProvider: PositionProvider,
  @VisibleForTesting internal val scrollStateListener: ScrollStateListener,
) {
  /**
   * Starts at REST, so the listener hears nothing until the first DRAG or SCROLL.
   */
  var scrollState: ScrollState = ScrollState.REST

  private val handler = Handler()

  private var touched: Boolean = false

  /**
   * Int.MIN_VALUE means no sample yet, so the first check after a reset only records the position
   * and reschedules.
   */
  private var prevPosition: Int = Int.MIN_VALUE

  // Reports REST once the position stayed unchanged between two checks while not touched
  private val scrollStateChecker: Runnable = Runnable {
    val position = positionProvider.getPosition()
    // Example: a check samples 40 and stores it, a scroll to 60 restarts the delay, the next check
    // samples 60 and stores it, and the check after that sees 60 again and reports REST.
    if (!touched && prevPosition == position) {
      // Cleared so the next scroll run starts without a stale sample.
      prevPosition = Int.MIN_VALUE
      fireScrollStateChanged(ScrollState.REST)
    } else {
      prevPosition = position
      scheduleScrollStateCheck()
    }
  }

  open fun onInterceptTouchEvent(event: MotionEvent) {
    // The down is caught in the intercept pass, which sees it before any child can take the touch.
    if (event.action == MotionEvent.ACTION_DOWN) {
      touched = true
    }
  }

  open fun onTouchEvent(event: MotionEvent) {
    // Ending the touch schedules a check, so REST follows a release that does not move the view,
    // while a fling keeps reporting SCROLL.
    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
      touched = false
      scheduleScrollStateCheck()
    }
  }

  open fun onScrollChanged() {
    if (touched) {
      fireScrollStateChanged(ScrollState.DRAG)
    } else {
      fireScrollStateChanged(ScrollState.SCROLL)
      // Each untouched change pushes the check back by 100 ms, so REST cannot fire while the
      // position is still moving.
      scheduleScrollStateCheck()
    }
  }

  private fun fireScrollStateChanged(state: ScrollState) {
    // Repeated states are dropped. For example, the many DRAG calls during one drag notify the
    // listener only once.
    if (scrollState != state) {
      scrollState = state
      scrollStateListener.onStateChanged(state)
    }
  }

  private fun scheduleScrollStateCheck() {
    // Removing the pending check first keeps at most one queued, so repeated calls restart the
    // delay instead of stacking checks.
    handler.removeCallbacks(scrollStateChecker)
    handler.postDelayed(scrollStateChecker, 100L)
  }

  enum class ScrollState(val id: String) {
    REST("rest"),

    DRAG("drag"),

    SCROLL("scroll")
  }

  interface PositionProvider {
    fun getPosition(): Int
  }

  interface ScrollStateListener {
    fun onStateChanged(state: ScrollState)
  }
}
