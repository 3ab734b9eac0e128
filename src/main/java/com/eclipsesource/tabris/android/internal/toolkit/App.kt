/*
 * Exposes app-level information and actions of the hosting TabrisActivity to script code, and
 * reports app events through the remote object the activity returns for this instance. Package
 * metadata is read once at construction, while the resource base URI and the signature digests are
 * computed lazily on first access. Lifecycle changes, back-key presses and patch install results
 * are sent out as named events. Restart and close finish the activity with distinct result codes.
 */
package com.eclipsesource.tabris.android.internal.toolkit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Parcelable
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.internal.http.OkHttpClientFactory
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp
import com.eclipsesource.tabris.android.internal.javascript.JsFunction
import com.eclipsesource.tabris.android.internal.javascript.PatchManager
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer
import okio.ByteString

/**
 * Suppresses the lint warning about querying signatures with GET_SIGNATURES, which the signatures
 * property does.
 */
@SuppressLint("PackageManagerGetSignatures")
open class App(private val activity: TabrisActivity, private val patchManager: PatchManager)
  : IAppStateListener, IKeyEventListener {

  /**
   * Forwards patch download results as patchInstall events, with "success" carrying the content
   * and "error" carrying the message.
   */
  class PatchInstallListener(private val app: App) : PatchManager.IPatchInstallListener {

    override fun patchInstalled(successContent: String) {
      app.remoteObject?.notify("patchInstall", "success", successContent)
    }

    override fun patchInstallFailed(error: String) {
      app.remoteObject?.notify("patchInstall", "error", error)
    }
  }

  /**
   * Reads the base URI from the JavaScriptApp stored under "javaScriptApp" in the intent that
   * created the activity.
   */
  open val resourceBaseUri: String by lazy {
    val intentOfCreate = activity.intentOfCreate
    val app = intentOfCreate.getParcelableExtra<Parcelable>("javaScriptApp") as JavaScriptApp
    app.baseUri
  }
  open val tabrisJsVersion = "2.8.1"
  val version: String?
  val versionId: String
  val identifier: String?
  open var pinnedCertificates: List<PinnedCertificate>? = null
    set(value) {
      field = value
      activity.widgetToolkit.imageProvider.setOkHttpClient(OkHttpClientFactory.createClient(activity))
    }

  open var trustedCertificates: List<ArrayBuffer>? = null
    set(value) {
      field = value
      activity.widgetToolkit.imageProvider.setOkHttpClient(OkHttpClientFactory.createClient(activity))
    }

  /**
   * Looked up from the activity on every access, so a null result means that notification is
   * dropped.
   */
  private val remoteObject: RemoteObject? get() {
    return activity.getRemoteObject(this)
  }

  // SHA-1 hex digests of the app's signing certificates
  open val signatures: List<String> by lazy {
    val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
    packageInfo.signatures.map {
      val bytes: ByteArray = it.toByteArray()
      ByteString.of(*bytes).sha1().hex()
    }
  }

  data class PinnedCertificate(val host: String, val hash: String)

  /**
   * Package info requested with flags 0 supplies the version name, the version code as a string
   * and the package name. It also registers the listener that reports patch results.
   */
  init {
    val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
    version = packageInfo.versionName
    versionId = packageInfo.versionCode.toString()
    identifier = packageInfo.packageName
    patchManager.addPatchInstallListener(PatchInstallListener(this))
  }

  /**
   * Maps lifecycle states to event names, for example STOP becomes "background". Any other state
   * sends nothing.
   */
  override fun stateChanged(state: AppState, intent: Intent?) {
    when (state) {
      AppState.START -> remoteObject?.notify("foreground")
      AppState.RESUME -> remoteObject?.notify("resume")
      AppState.PAUSE -> remoteObject?.notify("pause")
      AppState.STOP -> remoteObject?.notify("background")
      AppState.DESTROY -> remoteObject?.notify("terminate")
      else -> {}
    }
  }

  override fun onKeyEvent(keyEvent: KeyEvent): Boolean {
    // The back key is only offered to script code that listens for backNavigation.
    if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && remoteObject!!.isListeningToEvent("backNavigation")) {
      val result = remoteObject!!.notify("backNavigation")
      // The key counts as consumed only when the listener returns a Boolean true. Any other result
      // returns false.
      if (result is Boolean) {
        return result
      }
    }
    return false
  }

  override fun getKeyEventPriority(): IKeyEventListener.Priority {
    return IKeyEventListener.Priority.VERY_HIGH
  }

  open fun registerTypeface(id: String, typeface: Typeface) {
    activity.widgetToolkit.typefaceRegistry.register(id, typeface)
  }

  /**
   * Returns the app's base URI under "url" together with the restart result code, then finishes
   * the activity.
   */
  open fun restartApp() {
    val intent = Intent()
    intent.putExtra("url", (activity.intentOfCreate.getParcelableExtra<Parcelable>("javaScriptApp") as JavaScriptApp).baseUri)
    activity.setResult(TabrisActivity.RESULT_CODE_RESTART, intent)
    activity.finish()
  }

  open fun launch(url: String, successCallback: JsFunction, errorCallback: JsFunction) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // The view intent is started only when at least one activity can resolve it. Otherwise the
    // error callback receives "No receiver found".
    if (activity.packageManager.queryIntentActivities(intent, 0).size > 0) {
      activity.startActivity(intent)
      successCallback.callAsyncAndRelease()
    } else {
      errorCallback.callAsyncAndRelease("No receiver found")
    }
  }

  open fun hideSoftInput() {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the root layout's window token to hide the soft keyboard.
    imm.hideSoftInputFromWindow(activity.rootLayout.windowToken, 0)
  }

  open fun installPatch(url: String) {
    // The outcome arrives through the PatchInstallListener registered in init.
    patchManager.downloadPatch(url)
  }

  open fun close() {
    activity.setResult(TabrisActivity.RESULT_CODE_CLOSE)
    activity.finish()
  }
}
