/*
 * Moves a view under the view group registered for the given id, always detaching it from its
 * current parent first; a null id only detaches it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.nativeobject.StringProperty

class ParentProperty(
    private val tabrisContext: TabrisContext
) : StringProperty<View>("parent", setter = { view, id ->
    (view.parent as? ViewGroup)?.removeView(view)
    id?.let {
        // An id with no registered object leaves the view detached.
        val parentLayout = tabrisContext.objectRegistry.getObject(id) as ViewGroup?
        if (parentLayout != null) {
            // The activity's root layout gets the view at index 0, beneath its existing children;
            // any other parent appends it at the end.
            if (parentLayout == (view.context as? TabrisActivity)?.rootLayout) {
                parentLayout.addView(view, 0)
            } else {
                parentLayout.addView(view)
            }
        }
    }
})
