/*
 * Registers the launch monitor type with the operator framework and builds a new LaunchMonitor on
 * each create call, ignoring the given id and properties.
 */
package com.eclipsesource.tabris.launchmonitor

import android.app.Activity

import com.eclipsesource.tabris.android.AbstractOperator
import com.eclipsesource.tabris.android.Properties
import com.eclipsesource.tabris.android.TabrisContext

private const val TYPE = "com.eclipsesource.tabris.LaunchMonitor"

internal class LaunchMonitorOperator(
        private val activity: Activity,
        private val tabrisContext: TabrisContext
) : AbstractOperator<LaunchMonitor>() {

    override fun getType(): String = TYPE

    override fun create(id: String, properties: Properties): LaunchMonitor {
        return LaunchMonitor(activity, tabrisContext)
    }

}
