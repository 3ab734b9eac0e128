/*
 * Converts a JavaScript layoutData object into constraint layout params for a view. Each edge
 * value is turned into a parent or neighbor constraint, a pixel margin and a percentage; that
 * value is either a plain number, used as an offset, or an array whose first element is a neighbor
 * id or a percentage and whose second element is an offset. Width, height and centering are then
 * derived from those edge results, so set must apply the edges first. The finished params go to a
 * TabrisConstraintLayout parent and to the view, and nested composites then reapply their
 * children's params.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.support.constraint.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import android.support.constraint.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP
import android.support.constraint.ConstraintLayout.LayoutParams.PARENT_ID
import android.support.constraint.ConstraintLayout.LayoutParams.UNSET
import android.support.v4.view.ScrollingView
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.toolkit.util.ViewTreeVisitor
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisConstraintLayout
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import kotlin.math.abs
import kotlin.math.roundToInt

object LayoutDataProperty : V8ObjectProperty<View>("layoutData") {

    /**
     * A null layoutData, or a direct parent that scrolls, leaves the view's current layout params
     * untouched. Otherwise a fresh params object starting at WRAP_CONTENT in both directions
     * replaces them completely.
     */
    override fun set(view: View, layoutData: V8Object?) {
        if (layoutData != null && !hasScrollableParent(view)) {
            val params = TabrisConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // The edges must be applied before applyWidth and applyHeight, because those read the
            // parent ids, neighbor ids and percentages set here.
            applyLeft(params, layoutData.get("left"), view)
            applyRight(params, layoutData.get("right"), view)
            applyTop(params, layoutData.get("top"), view)
            applyBottom(params, layoutData.get("bottom"), view)
            applyBaseline(params, layoutData.getStringOrNull("baseline"))
            applyWidth(params, layoutData, view)
            applyHeight(params, layoutData, view)
            // Centering runs after width and height, so it overwrites the left/right and
            // top/bottom constraints and margins. Its parent constraints do not feed into the
            // width check. A centered view with no width and no left/right stays WRAP_CONTENT
            // rather than MATCH_CONSTRAINT.
            applyCenterX(params, layoutData, view)
            applyCenterY(params, layoutData, view)
            // The parent first drops this view's guidelines and receives the new params, and only
            // then are the params assigned to the view.
            updateParent(view, params)
            view.layoutParams = params
            refreshChildComposites(view)
        }
    }

    /**
     * Only the immediate parent is checked, against the ScrollingView interface or
     * HorizontalScrollView.
     */
    private fun hasScrollableParent(view: View): Boolean {
        val parent = view.parent
        return parent is ScrollingView || parent is HorizontalScrollView
    }

    /**
     * Parents that are not a TabrisConstraintLayout get no notification; the view only receives
     * its params afterwards in set.
     */
    private fun updateParent(view: View, params: TabrisConstraintLayout.LayoutParams) {
        val parent = view.parent
        if (parent is TabrisConstraintLayout) {
            parent.apply {
                removeGuidelines(view)
                applyLayoutParams(view, params)
            }
        }
    }

    /**
     * ViewTreeVisitor walks the subtree of view, and every Composite found there recomputes its
     * children's params.
     */
    private fun refreshChildComposites(view: View) {
        if (view is Composite) {
            ViewTreeVisitor.accept(view, object : ViewTreeVisitor.ViewTypeVisitor<Composite>(Composite::class.java) {
                override fun doVisit(composite: Composite) {
                    composite.applyChildLayoutParams()
                }
            })
        }
    }

    // A side constrained to the parent (id 0) stretches the size when both sides are constrained
    private fun applyWidth(params: TabrisConstraintLayout.LayoutParams, layoutData: V8Object, view: View) {
        // Example: with no width, left 0 gives leftToLeft PARENT_ID and right ["#a", 10] gives a
        // right neighbor id, so WRAP_CONTENT becomes MATCH_CONSTRAINT and the view spans between
        // them. An explicit width, or EXPLICIT_ZERO, is never replaced.
        params.targetWidth = getDimension(layoutData, "width", view)
        if (params.targetWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                && (params.leftToLeft == PARENT_ID || params.leftNeighborWidgetId != null || params.leftMarginPercent != 0.0f)
                && (params.rightToRight == PARENT_ID || params.rightNeighborWidgetId != null || params.rightMarginPercent != 0.0f)) {
            params.targetWidth = MATCH_CONSTRAINT
        }
    }

    private fun applyHeight(params: TabrisConstraintLayout.LayoutParams, layoutData: V8Object, view: View) {
        // Same rule as applyWidth, using the top and bottom constraints.
        params.targetHeight = getDimension(layoutData, "height", view)
        if (params.targetHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                && (params.topToTop == PARENT_ID || params.topNeighborWidgetId != null || params.topMarginPercent != 0.0f)
                && (params.bottomToBottom == PARENT_ID || params.bottomNeighborWidgetId != null || params.bottomMarginPercent != 0.0f)) {
            params.targetHeight = MATCH_CONSTRAINT
        }
    }

    // A zero dimension maps to -3, a missing one to wrap content
    private fun getDimension(layoutData: V8Object, property: String, view: View): Int {
        // Zero becomes EXPLICIT_ZERO so it cannot be mistaken for ConstraintLayout's
        // MATCH_CONSTRAINT, which is also 0. Any other value goes through toPixel and is rounded
        // to the nearest integer.
        return if (layoutData.contains(property)) {
            val dimension = layoutData.getDouble(property)
            if (dimension == 0.0) TabrisConstraintLayout.LayoutParams.EXPLICIT_ZERO else dimension.toPixel(view).roundToInt()
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * data is null when "left" is absent, which yields no neighbor, UNSET, a 0 margin and a 0
     * percent. Example: [25, 8] gives no neighbor, UNSET (because 25 is not 0), an 8 offset in
     * pixels and a percent of 0.25.
     */
    private fun applyLeft(layoutParams: TabrisConstraintLayout.LayoutParams, data: Any?, view: View) {
        layoutParams.apply {
            leftNeighborWidgetId = getNeighborWidgetId(data)
            leftToLeft = getParentResId(data)
            leftMargin = getMarginPixel(data, view)
            leftMarginPercent = getMarginPercent(data)
        }
    }

    private fun applyTop(layoutParams: TabrisConstraintLayout.LayoutParams, data: Any?, view: View) {
        layoutParams.apply {
            topNeighborWidgetId = getNeighborWidgetId(data)
            topToTop = getParentResId(data)
            topMargin = getMarginPixel(data, view)
            topMarginPercent = getMarginPercent(data)
        }
    }

    /**
     * The right percent is inverted: [25, 0] gives 0.25, which is stored as 0.75.
     */
    private fun applyRight(layoutParams: TabrisConstraintLayout.LayoutParams, data: Any?, view: View) {
        layoutParams.apply {
            rightNeighborWidgetId = getNeighborWidgetId(data)
            rightToRight = getParentResId(data)
            rightMargin = getMarginPixel(data, view)
            rightMarginPercent = invertMarginPercent(getMarginPercent(data))
        }
    }

    /**
     * The bottom percent is inverted in the same way as the right one.
     */
    private fun applyBottom(layoutParams: TabrisConstraintLayout.LayoutParams, data: Any?, view: View) {
        layoutParams.apply {
            bottomNeighborWidgetId = getNeighborWidgetId(data)
            bottomToBottom = getParentResId(data)
            bottomMargin = getMarginPixel(data, view)
            bottomMarginPercent = invertMarginPercent(getMarginPercent(data))
        }
    }

    private fun getNeighborWidgetId(data: Any?): String? = run {
        // An array whose first element is not a CharSequence yields a null id.
        if (data is V8Array && data.length() > 0) {
            (data.get(0) as? CharSequence)?.toString()
        } else {
            null
        }
    }

    // 0 is the parent id, -1 means unset
    private fun getParentResId(data: Any?) = when {
        data is Number -> PARENT_ID
        data is V8Array && data.length() >= 1 && (data.get(0) as? Number)?.toInt() == 0 -> PARENT_ID
        else -> UNSET
    }

    /**
     * A plain number or the second array element is the offset; anything else counts as 0. Either
     * way the result goes through toPixel and is rounded.
     */
    private fun getMarginPixel(data: Any?, view: View): Int {
        var margin = 0f
        if (data is Number) {
            margin = data.toFloat()
        } else if (data is V8Array && data.length() >= 2) {
            val element = data.get(1)
            if (element is Number) {
                margin = element.toFloat()
            }
        }
        return margin.toPixel(view).roundToInt()
    }

    /**
     * Only a numeric first array element counts as a percentage, divided by 100 so that 50 becomes
     * 0.5; a neighbor id string yields 0.
     */
    private fun getMarginPercent(data: Any?): Float {
        var percent = 0f
        if (data is V8Array && data.length() >= 1) {
            val element = data.get(0)
            if (element is Number) {
                percent = element.toFloat() / 100f
            }
        }
        return percent
    }

    private fun invertMarginPercent(percent: Float): Float {
        // Zero means that no percent was given, so it stays 0 instead of becoming 1.0.
        return if (percent != 0f) {
            abs(percent - 1)
        } else {
            0f
        }
    }

    /**
     * Only the neighbor id string is stored; it is null when layoutData has no "baseline".
     */
    private fun applyBaseline(layoutParams: TabrisConstraintLayout.LayoutParams, layoutData: String?) {
        layoutParams.baselineNeighborWidgetId = layoutData
    }

    /**
     * The offset is doubled and put on one side only, with both sides pinned to the parent.
     * centerX 10 gives leftMargin 20 and rightMargin 0, moving the center 10 pixels right; centerX
     * -10 gives rightMargin 20 instead.
     */
    private fun applyCenterX(layoutParams: TabrisConstraintLayout.LayoutParams, layoutData: V8Object, view: View) {
        if (layoutData.contains("centerX")) {
            val margin = getMarginPixel(layoutData.get("centerX"), view)
            val double = margin * 2
            layoutParams.apply {
                // MATCH_CONSTRAINT_WRAP makes a MATCH_CONSTRAINT width wrap its content rather
                // than fill the span.
                matchConstraintDefaultWidth = MATCH_CONSTRAINT_WRAP
                leftToLeft = PARENT_ID
                rightToRight = PARENT_ID
                leftMargin = if (double > 0) double else 0
                rightMargin = if (double < 0) -double else 0
            }
        }
    }

    /**
     * Vertical counterpart of applyCenterX: a positive offset goes to topMargin and a negative one
     * to bottomMargin.
     */
    private fun applyCenterY(layoutParams: TabrisConstraintLayout.LayoutParams, layoutData: V8Object, view: View) {
        if (layoutData.contains("centerY")) {
            val margin = getMarginPixel(layoutData.get("centerY"), view)
            val double = margin * 2
            layoutParams.apply {
                matchConstraintDefaultHeight = MATCH_CONSTRAINT_WRAP
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
                topMargin = if (double > 0) double else 0
                bottomMargin = if (double < 0) -double else 0
            }
        }
    }
}
