/*
 * Accepts a host only if every listed verifier accepts it. Fold still calls each verifier after a
 * rejection, and an empty list accepts.
 */
package com.eclipsesource.tabris.android.internal.http

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

class CompositeHostnameVerifier(val verifiers: List<HostnameVerifier>) : HostnameVerifier {

    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        return verifiers.fold(true) { result, verifier -> result and verifier.verify(hostname, session) }
    }

}
