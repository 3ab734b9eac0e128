/*
 * Wraps a possibly null PrintJob behind an open class whose state can be read or overridden.
 */
package com.eclipsesource.tabris.android.internal.operator

import android.annotation.TargetApi
import android.os.Build
import android.print.PrintJob
import android.print.PrintJobInfo

@TargetApi(Build.VERSION_CODES.KITKAT)
open class TabrisPrintJob(private val printJob: PrintJob?) {
    open fun getState(): Int {
        // A null job or missing info counts as failed.
        return printJob?.info?.state ?: PrintJobInfo.STATE_FAILED
    }
}
