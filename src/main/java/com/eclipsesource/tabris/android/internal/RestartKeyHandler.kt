/*
 * Restarts the running JavaScript app when R is pressed twice within pressDelay milliseconds,
 * unless the stored "tabris_android_restart_on_key" preference is false. onKeyDown remembers the
 * time of the last press. A second press that comes soon enough makes restartApp return the app's
 * base URI as the activity result and finish the activity.
 */
package com.eclipsesource.tabris.android.internal

import android.content.Intent
import android.os.Parcelable
import android.view.KeyEvent

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp

class RestartKeyHandler(
        private val activity: TabrisActivity,
        private val pressDelay: Long = PRESS_DELAY
) {

    companion object {
        @JvmField
        var PRESS_DELAY = 300L
    }

    /**
     * Starts at zero, so the first press is measured against the epoch and is never treated as a
     * second press.
     */
    private var previousKeyPress = 0L

    fun onKeyDown(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_R) {
            if (Preferences.getPreferences(activity).getBoolean("tabris_android_restart_on_key", true)) {
                // a second press within the delay restarts the app
                if (System.currentTimeMillis() - previousKeyPress <= pressDelay) {
                    restartApp()
                    return true
                }
                else {
                    previousKeyPress = System.currentTimeMillis()
                }
            }
        }
        return false
    }

    private fun restartApp() {
        // Requires the creating intent to carry a JavaScriptApp under "javaScriptApp"; otherwise
        // the cast throws.
        val app = activity.intentOfCreate.getParcelableExtra<Parcelable>("javaScriptApp") as JavaScriptApp
        val baseUri = app.getBaseUri()
        val reloadIntent = Intent().apply {
            putExtra("url", baseUri)
        }
        activity.setResult(TabrisActivity.RESULT_CODE_RESTART, reloadIntent)
        activity.finish()
    }

}
