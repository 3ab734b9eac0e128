/*
 * Lets JavaScript reject a server's certificate chain during TLS hostname verification. If the App
 * remote object listens to "certificatesReceived", verify turns each peer certificate into a pin
 * hash and sends the host and the hashes to that listener. The calling network thread then waits
 * on a shared lock until the UI thread has delivered the event and stored its result. Without such
 * a listener, every host passes.
 */
package com.eclipsesource.tabris.android.internal.http

import android.support.annotation.VisibleForTesting

import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.internal.toolkit.App

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

import okhttp3.CertificatePinner

class CertificateVerifier(private val activity: TabrisActivity) : HostnameVerifier {

    private val lock = Object()
    @VisibleForTesting
    var runInUiThread = true

    override fun verify(hostname: String, session: SSLSession): Boolean {
        val toolkit = activity.widgetToolkit
        val app = toolkit.objectRegistry.getObjectByClass(App::class.java)
        val remoteObject = activity.getRemoteObject(app)
        // A missing remote object or a missing listener means no JavaScript check, so the host is
        // accepted.
        return if (remoteObject != null && remoteObject.isListeningToEvent("certificatesReceived")) {
            try {
                val certificates = session.peerCertificates.map { CertificatePinner.pin(it) }
                verifyCertificates(remoteObject, mapOf(
                        "host" to hostname,
                        "hashes" to certificates
                ))
            } catch (e: Exception) {
                // Any failure while pinning or notifying rejects the host instead of letting it
                // through.
                activity.logError(OkHttpClientFactory::class.java.simpleName, e)
                false
            }
        } else {
            true
        }
    }

    private fun verifyCertificates(remoteObject: RemoteObject, certificates: Map<String, Any>): Boolean {
        val verifierRunnable = VerifierRunnable(remoteObject, certificates)
        if (runInUiThread) {
            // The lock is taken before posting, so run() cannot call notify before this thread
            // waits; wait releases the lock, which lets run() enter.
            synchronized(lock) {
                activity.widgetToolkit.executeInUiThread(verifierRunnable)
                lock.wait()
            }
        } else {
            verifierRunnable.run()
        }
        return verifierRunnable.certificatesValid()
    }

    private inner class VerifierRunnable(
            private val remoteObject: RemoteObject,
            private val certificates: Map<String, Any>
    ) : Runnable {

        /**
         * Written on the UI thread inside the lock and read after wait returns, so the calling
         * thread sees the listener's value.
         */
        private var result: Any? = null

        override fun run() {
            synchronized(lock) {
                result = remoteObject.notify("certificatesReceived", certificates)
                lock.notify()
            }
        }

        // a listener result of true rejects the certificates
        fun certificatesValid(): Boolean {
            // A null result accepts the certificates, true rejects them and false accepts them.
            return if (result == null) true else !(result as Boolean)
        }

    }

}
