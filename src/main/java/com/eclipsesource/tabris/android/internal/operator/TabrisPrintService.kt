/*
 * Thin open wrapper over PrintManager.print that returns the started job as a TabrisPrintJob.
 */
package com.eclipsesource.tabris.android.internal.operator

import android.annotation.TargetApi
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager

@TargetApi(Build.VERSION_CODES.KITKAT)
open class TabrisPrintService(private val printManager: PrintManager) {
    open fun print(jobName: String, adapter: PrintDocumentAdapter,
                   attributes: PrintAttributes?): TabrisPrintJob {
        // The framework job may be null; TabrisPrintJob then reports the failed state.
        return TabrisPrintJob(printManager.print(jobName, adapter, attributes))
    }
}
