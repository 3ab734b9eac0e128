/*
 * Keeps a stack of Page views in a FrameLayout, with the last child as the top page, and animates
 * pages in and out as they are added or removed. Each transition stores finish actions on the
 * page; these run when the animator ends, or on a later UI-thread pass when animation is off. A
 * page whose pending actions include REMOVE_PAGE counts as removing, and the "alive" lookups skip
 * such pages. The listener hears of each page added and each page about to be removed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.support.annotation.VisibleForTesting
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.get

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.tabris.android.internal.toolkit.view.Page
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction.DESTROY_CHILDREN
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction.HIDE_PAGE
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction.NONE
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction.REMOVE_PAGE
import com.eclipsesource.tabris.android.internal.toolkit.view.Page.FinishAction.SHOW

import java.util.EnumSet

open class StackLayout(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
  var stackChangedListener: StackChangedListener? = null
  var pageTransitionAnimated = true

  /**
   * The top page is the last child; on an empty stack getChildAt(-1) yields null, so this returns
   * null.
   */
  fun getTopPage(): Page? = getPageAt(childCount - 1)

  /**
   * Walks down from the last child and returns the first page not already marked for removal, so a
   * page still animating out never counts as the top.
   */
  fun getAliveTopPage(): Page? {
    val count = childCount
    for (i in count - 1 downTo 0) {
      val page = getPageAt(i)
      if (page != null && !isPageRemoving(page)) {
        return page
      }
    }
    return null
  }

  fun getAlivePagesCount(): Int {
    return (0 until childCount)
        .mapNotNull { getPageAt(it) }
        .count { !isPageRemoving(it) }
  }


  /**
   * The new page animates in while the page below that stays animates out and is made invisible
   * only when that transition finishes.
   */
  override fun addView(view: View, index: Int, params: ViewGroup.LayoutParams) {
    // The page is attached first, so that getPreviousAlivePage can find its index.
    super.addView(view, index, params)
    if (view is Page) {
      showPage(view, android.R.attr.fragmentOpenEnterAnimation)
      // previous pages that are already being removed keep their running transitions
      val previousPage = getPreviousAlivePage(view)
      if (previousPage != null) {
        hidePage(previousPage, android.R.attr.fragmentOpenExitAnimation, EnumSet.of(HIDE_PAGE))
      }
      stackChangedListener?.pageAdded(view)
    }
  }

  override fun removeView(view: View) = removeView(view, EnumSet.of(REMOVE_PAGE))

  fun removeView(view: View, finishActions: EnumSet<FinishAction>) {
    if (view is Page) {
      hidePage(view, android.R.attr.fragmentCloseExitAnimation, finishActions)
      getPreviousAlivePage(view)?.let { previousPage ->
        if ((isTopPage(view) || isAliveTopPage(previousPage)) && !isPageRemoving(previousPage)) {
          showPage(previousPage, android.R.attr.fragmentCloseEnterAnimation)
        }
      }
      // The page stays a child until its transition finishes, so listeners see it before it
      // leaves.
      stackChangedListener?.pageToBeRemoved(view)
    }
  }

  private fun isPageRemoving(page: Page): Boolean {
    // A page is removing while REMOVE_PAGE is among its pending transition finish actions.
    return page.hasAnyTransitionFinishActions(EnumSet.of(REMOVE_PAGE))
  }

  private fun showPage(page: Page, animationAttr: Int) {
    // The page is made visible before it animates, since a page hidden by an earlier HIDE_PAGE is
    // INVISIBLE.
    page.visibility = View.VISIBLE
    return transitionPage(page, animationAttr, EnumSet.of(SHOW))
  }

  private fun hidePage(page: Page, animationAttr: Int, transitionFinishActions: EnumSet<FinishAction>) {
    return transitionPage(page, animationAttr, transitionFinishActions)
  }

  @VisibleForTesting
  open fun transitionPage(page: Page, animation: Int, actions: EnumSet<FinishAction>) {
    // The actions are stored on the page so that the animator callback or the deferred run can
    // read them later.
    page.setTransitionFinishActions(actions)
    if (pageTransitionAnimated) {
      animatePage(page, animation)
    } else {
      // without animation the finish actions are run later on the UI thread
      executePageTransitionFinishActionsDeferred(page)
    }
  }

  private fun animatePage(page: Page, animationAttr: Int) {
    // Looks up the animator resource for the given fragment transition attribute inside the
    // theme's windowAnimationStyle.
    val animationResId = ThemeUtil.getResIdFromStyle(context, android.R.attr.windowAnimationStyle, animationAttr)
    val animator = AnimatorInflater.loadAnimator(context, animationResId)
    animator.addListener(PageAnimationListener(page))
    animator.setTarget(page)
    animator.start()
  }

  fun removeViewSilently(page: Page) {
    // Removes the page right away through the base class, with no transition and no listener call.
    super.removeView(page)
  }

  fun getPreviousPage(page: Page): Page? {
    val position = indexOfChild(page)
    // Returns the direct predecessor even if it is being removed, unlike getPreviousAlivePage.
    return if (position > 0) getPageAt(position - 1) else null
  }

  fun getPreviousAlivePage(page: Page): Page? {
    val position = indexOfChild(page)
    if(position > 0) {
      for (i in position - 1 downTo 0) {
        val previousPage = getPageAt(i)
        if(previousPage != null && !isPageRemoving(previousPage)) {
          return previousPage
        }
      }
    }
    return null
  }

  fun isTopPage(page: Page) = getTopPage() === page

  fun isAliveTopPage(page: Page) = getAliveTopPage() === page

  private fun getPageAt(index: Int): Page? {
    return getChildAt(index) as? Page
  }

  private fun executePageTransitionFinishActionsDeferred(page: Page) {
    (context as TabrisActivity).widgetToolkit.executeInUiThread(Runnable {
      executePageTransitionFinishActions(page)
    })
  }

  @VisibleForTesting
  fun executePageTransitionFinishActions(page: Page) {
    // Runs in the order hide, detach, destroy children, restore opacity. At the end it sets NONE
    // as the page's finish action.
    if (page.hasTransitionFinishAction(HIDE_PAGE)) {
      page.visibility = View.INVISIBLE
    }
    if (page.hasTransitionFinishAction(REMOVE_PAGE)) {
      removeViewSilently(page)
    }
    if (page.hasTransitionFinishAction(DESTROY_CHILDREN)) {
      destroyPageChildren(page)
    }
    if (page.hasTransitionFinishAction(SHOW)) {
      // Restores full opacity after a show transition, since the enter animator may leave it
      // otherwise.
      page.alpha = 1f
    }
    page.setTransitionFinishAction(NONE)
  }

  private fun destroyPageChildren(page: Page) {
    val widgetToolkit = (context as TabrisActivity).widgetToolkit
    // Walks from the last child, so a destroy that detaches the child does not shift the indices
    // still to visit.
    for (i in page.childCount - 1 downTo 0) {
      val child = page[i]
      // Children with no registry entry are skipped. A registered operator takes precedence over
      // an object handler.
      val entry = widgetToolkit.objectRegistry.getEntryByObject(child) ?: continue
      val operator = widgetToolkit.operatorRegistry.get(entry.type)
      if (operator != null) {
        operator.destroy(child)
      } else {
        widgetToolkit.objectHandlerRegistry.findByType(entry.type)?.destroy(child)
      }
    }
  }

  private inner class PageAnimationListener(private val page: Page) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
      executePageTransitionFinishActions(page)
    }
  }

  interface StackChangedListener {
    fun pageAdded(page: Page)

    fun pageToBeRemoved(page: Page)
  }
}
