/*
 * Registers the "tabris.RefreshComposite" view type, creating a RefreshComposite per widget and
 * sharing one property handler among all of them.
 */
package com.eclipsesource.tabris.android.internal.operator

import android.app.Activity
import com.eclipsesource.tabris.android.AbstractViewOperator
import com.eclipsesource.tabris.android.Properties
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.property.RefreshCompositePropertyHandler
import com.eclipsesource.tabris.android.internal.toolkit.view.RefreshComposite

class RefreshCompositeOperator(activity: Activity, tabrisContext: TabrisContext) :
        AbstractViewOperator<RefreshComposite>(activity, tabrisContext) {

    /**
     * Created on first use and reused for every RefreshComposite, since getPropertyHandler ignores
     * its argument.
     */
    private val propertyHandler: RefreshCompositePropertyHandler by lazy {
        RefreshCompositePropertyHandler(activity, tabrisContext)
    }

    override fun getType(): String {
        return "tabris.RefreshComposite"
    }

    override fun getPropertyHandler(refreshComposite: RefreshComposite): RefreshCompositePropertyHandler {
        return propertyHandler
    }

    /**
     * Creation properties are not used here; the view starts from the activity and context alone.
     */
    override fun createView(properties: Properties): RefreshComposite {
        return RefreshComposite(activity, tabrisContext)
    }
}
