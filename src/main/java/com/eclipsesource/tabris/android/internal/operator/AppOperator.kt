/*
 * Maps the "tabris.App" remote type onto an App object: create builds it with a patch manager and
 * registers it with the widget toolkit for app state and key events, get and set translate named
 * properties to App fields, and call dispatches method names to App actions. Fonts registered
 * through call are loaded by the injected typeface resource loader after any '#' fragment is cut
 * from the file location. Unknown property names read as null and unknown method names make call
 * return null, while handled methods return Unit.
 */
package com.eclipsesource.tabris.android.internal.operator

import android.graphics.Typeface
import android.support.annotation.VisibleForTesting
import com.eclipsesource.tabris.android.AbstractOperator
import com.eclipsesource.tabris.android.Properties
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TabrisContext
import com.eclipsesource.tabris.android.internal.javascript.JsFunction
import com.eclipsesource.tabris.android.internal.javascript.PatchManager
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader
import com.eclipsesource.tabris.android.internal.javascript.resource.TypefaceResourceTypeAdapter
import com.eclipsesource.tabris.android.internal.toolkit.App
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer

/**
 * Method names accepted by call; any other name makes call return null.
 */
private const val METHOD_CLOSE = "close"
private const val METHOD_HIDE_KEYBOARD = "hideKeyboard"
private const val METHOD_INSTALL_PATCH = "installPatch"
private const val METHOD_LAUNCH = "launch"
private const val METHOD_REGISTER_FONT = "registerFont"
private const val METHOD_RELOAD = "reload"

/**
 * The primary constructor takes a ready typeface loader, so it can be swapped in tests; the
 * secondary constructor builds the default one.
 */
open class AppOperator @VisibleForTesting constructor(
        private val activity: TabrisActivity,
        private val tabrisContext: TabrisContext,
        private val resourceLoader: ResourceLoader<Typeface>
) : AbstractOperator<App>() {

    /**
     * Builds a ResourceLoader that resolves font locations through the given URI builder and uses
     * the typeface adapter to turn loaded data into Typeface values.
     */
    constructor(activity: TabrisActivity,
                tabrisContext: TabrisContext,
                uriBuilder: IAbsoluteUriBuilder) : this(
            activity,
            tabrisContext,
            ResourceLoader(activity, uriBuilder, TypefaceResourceTypeAdapter(activity))
    )

    override fun getType(): String {
        return "tabris.App"
    }

    override fun create(id: String, properties: Properties): App {
        // Each created App gets its own PatchManager rooted at the activity's patch directory.
        val patchManager = PatchManager(activity, PatchManager.getPatchDir(activity))
        val app = App(activity, patchManager)
        // Registering the app as a listener here is what lets the toolkit notify it of app state
        // changes and key events.
        tabrisContext.widgetToolkit.apply {
            addAppStateListener(app)
            addKeyEventListener(app)
        }
        return app
    }

    override fun get(app: App, property: String): Any? {
        when (property) {
            "versionId" -> return app.versionId
            "signatures" -> return app.signatures
            "tabrisJsVersion" -> return app.tabrisJsVersion
            "appId" -> return app.identifier
            "resourceBaseUrl" -> return app.resourceBaseUri
            "version" -> return app.version
        }
        return null
    }

    /**
     * Only properties present in the message are applied; absent keys leave the current values
     * untouched.
     */
    override fun set(app: App, properties: Properties) {
        if (properties.hasProperty("pinnedCertificates")) {
            setPinnedCertificates(app, properties)
        }
        if (properties.hasProperty("trustedCertificates")) {
            setTrustedCertificates(app, properties)
        }
    }

    private fun setPinnedCertificates(app: App, properties: Properties) {
        // Each list entry must carry host and hash; a missing list gives null rather than an empty
        // list.
        app.pinnedCertificates = properties.getList("pinnedCertificates", Properties::class.java)?.map { item ->
            App.PinnedCertificate(item.getStringChecked("host"), item.getStringChecked("hash"))
        }
    }

    private fun setTrustedCertificates(app: App, properties: Properties) {
        app.trustedCertificates = properties.getList("trustedCertificates", ArrayBuffer::class.java)
    }

    override fun call(app: App, method: String, properties: Properties): Any? {
        when (method) {
            // The callbacks are cast without a check, so a missing or non-function value throws.
            METHOD_LAUNCH -> app.launch(
                    properties.getString("url"),
                    properties.get("onSuccess") as JsFunction,
                    properties.get("onError") as JsFunction
            )
            METHOD_RELOAD -> app.restartApp()
            METHOD_CLOSE -> app.close()
            METHOD_HIDE_KEYBOARD -> app.hideSoftInput()
            METHOD_INSTALL_PATCH -> app.installPatch(properties.getStringChecked("url") ?: throw NullPointerException())
            METHOD_REGISTER_FONT -> registerFont(app, properties)
            else -> return null
        }
        return Unit
    }

    private fun registerFont(app: App, properties: Properties) {
        val alias = properties.getStringChecked("alias")
        var file = properties.getStringChecked("file")
        // Drop any '#' fragment from the font file location
        var index = file.lastIndexOf('#')
        if (index <= -1) {
            index = file.length
        }
        file = file.substring(0, index)
        app.registerTypeface(alias, resourceLoader.load(file))
    }

}
