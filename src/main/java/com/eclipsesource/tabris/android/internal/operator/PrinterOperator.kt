/*
 * Exposes printing as the "tabris.Printer" type: create wraps the system PrintManager in a
 * TabrisPrintService inside a Printer, and the "print" call turns its properties into a job. The
 * content type in options selects a PDF or image document adapter, the job name comes from options
 * or the activity label, and the JS callbacks for result and error are handed to the Printer.
 * Unsupported types report an error asynchronously and start no job.
 */
package com.eclipsesource.tabris.android.internal.operator

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import com.eclipsesource.tabris.android.AbstractOperator
import com.eclipsesource.tabris.android.Properties
import com.eclipsesource.tabris.android.internal.javascript.JsFunction
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.tabris.android.internal.toolkit.view.ImagePrintDocumentAdapter
import com.eclipsesource.tabris.android.internal.toolkit.view.PdfPrintDocumentAdapter
import com.eclipsesource.tabris.android.internal.toolkit.view.Printer
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer

private const val METHOD_PRINT = "print"

@TargetApi(Build.VERSION_CODES.KITKAT)
class PrinterOperator(private val activity: Activity) : AbstractOperator<Printer>() {

    override fun getType(): String {
        return "tabris.Printer"
    }

    override fun create(id: String, properties: Properties): Printer {
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printService = TabrisPrintService(printManager)
        return Printer(printService)
    }

    override fun call(printer: Printer, method: String, properties: Properties) {
        // On devices below KitKat every call is ignored silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            when (method) {
                METHOD_PRINT -> print(printer, properties)
            }
        }
    }

    private fun print(printer: Printer, properties: Properties) {
        // The callbacks are read once here and shared by adapter creation and the Printer.
        val onError = properties.get<JsFunction>("onError")
        val onResult = properties.get<JsFunction>("onResult")
        val jobName = getJobName(properties)
        val adapter = createAdapter(properties, jobName, onError)
        // A null adapter means the error was already reported, so no job starts.
        if (adapter != null) {
            printer.print(jobName, adapter, onResult, onError)
        }
    }

    private fun createAdapter(properties: Properties,
                              fileName: String,
                              onError: JsFunction): PrintDocumentAdapter? {
        val options = properties.getPropertiesSafe("options")
        // The type is trimmed and defaults to PDF: " image/png " picks the image adapter, no value
        // picks PDF, and "text/plain" takes the error branch.
        val contentType = options.getString("contentType")?.trim() ?: "application/pdf"
        val data = properties.get<ArrayBuffer>("data")
        return when {
            contentType == "application/pdf" -> PdfPrintDocumentAdapter(
                    fileName,
                    data,
                    properties.get<JsFunction>("onError"))
            contentType.startsWith("image/") -> ImagePrintDocumentAdapter(activity, fileName, data, onError)
            else -> {
                onError.callAsync("Printing does not support contentType $contentType")
                null
            }
        }
    }

    private fun getJobName(properties: Properties): String {
        val options = properties.getPropertiesSafe("options")
        // Falls back to the activity's label string when options has no jobName.
        return options.getString("jobName") ?: activity.resources.getString(ThemeUtil.getActivityLabelResId(activity))
    }

}
