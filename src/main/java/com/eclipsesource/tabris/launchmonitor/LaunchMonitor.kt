/*
 * Sends the URL the app was launched with to the remote side once, as a "urlLaunch" event carrying
 * the raw URL and its decoded query parameters. The init block reads the URL from the intent the
 * activity was created with and parses it at once. It then defers the notification through a
 * Handler post.
 */
package com.eclipsesource.tabris.launchmonitor

import android.app.Activity
import android.net.Uri
import android.os.Handler

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TabrisContext

import java.net.URLDecoder

private const val EVENT_URL_LAUNCH = "urlLaunch"

internal class LaunchMonitor(activity: Activity, tabrisContext: TabrisContext) {

    init {
        // The activity must be a TabrisActivity, otherwise this cast throws.
        val launchUri = (activity as TabrisActivity)
                .intentOfCreate.getStringExtra("launchUri")
        val queryParameters = parseQuery(launchUri)
        val urlLaunchParameters = mapOf("queryParameters" to queryParameters,
                "url" to launchUri)
        // Posted to a handler so the event is sent after creation returns and the remote object
        // for this monitor can be resolved.
        Handler().post {
            if (launchUri != null) {
                tabrisContext.objectRegistry
                        .getRemoteObjectForObject(this)
                        .notify(EVENT_URL_LAUNCH, urlLaunchParameters)
            }
        }
    }

    private fun parseQuery(url: String?) : Map<String, String> {
        if (url == null) {
            return HashMap()
        }
        val launchUri = Uri.parse(url)
        val query = launchUri.encodedQuery ?: return HashMap()

        val result = HashMap<String, String>()

        for (pair in query.split("&").dropLastWhile { it.isEmpty() }) {
            val idx = pair.indexOf("=")
            // pairs without a key/value separator are ignored
            if (idx < 0) continue
            // Each pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c". A
            // repeated key keeps its last value.
            result[URLDecoder.decode(pair.substring(0, idx), "UTF-8")] = URLDecoder
                    .decode(pair.substring(idx + 1), "UTF-8")
        }
        return result
    }

}
