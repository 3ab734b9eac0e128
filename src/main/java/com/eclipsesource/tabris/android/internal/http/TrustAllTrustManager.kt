package com.eclipsesource.tabris.android.internal.http

import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// trusts every server certificate; client checks and accepted issuers are the platform's
object TrustAllTrustManager : X509TrustManager {

  private val platformTrustManager: X509TrustManager by lazy {
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // Passing a null KeyStore makes the factory load the platform's default trusted CA
    // certificates.
    factory.init(null as KeyStore?)
    // Throws NoSuchElementException if the factory returns no X509TrustManager; lazy means this
    // happens on first use, not at class load.
    factory.trustManagers.filterIsInstance<X509TrustManager>().first()
  }

  /**
   * Accepts every server certificate, including self-signed ones and those from a private CA.
   */
  override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit

  override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
    platformTrustManager.checkClientTrusted(chain, authType)

  override fun getAcceptedIssuers(): Array<X509Certificate> = platformTrustManager.acceptedIssuers

}
