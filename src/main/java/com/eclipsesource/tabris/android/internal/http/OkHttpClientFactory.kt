/*
 * Builds OkHttp clients with a persistent accept-all cookie store, a disk cache and TLS settings
 * chosen by the intent's "strictSSL" extra. In strict mode, pins come from the App object, and
 * hostnames must pass both the JavaScript check and OkHttp's standard check. Trust then rests on a
 * fresh key store holding the App's trusted certificates plus the Android system CAs. Otherwise,
 * every hostname and certificate is accepted. The system CA store is read once, lazily, and reused
 * by every client.
 */
package com.eclipsesource.tabris.android.internal.http

import android.content.Context

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.internal.toolkit.App
import com.eclipsesource.tabris.android.internal.toolkit.util.PersistentCookieStore

import java.io.File
import java.io.InputStream
import java.net.CookieManager
import java.net.CookiePolicy
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Collections

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier

import okio.Buffer

object OkHttpClientFactory {

    private const val HTTP_REQUEST_CACHE_DIR = ".tabris/http-request-cache"
    private const val HTTP_REQUEST_CACHE_SIZE = 50 * 1024 * 1024 // 50MB
    private val trustAllCerts by lazy { arrayOf<TrustManager>(TrustAllTrustManager) }
    /**
     * If getInstance or load throws a KeyStoreException, the map is empty and only custom
     * certificates are trusted.
     */
    private val androidCertificates by lazy {
        try {
            val keystore = KeyStore.getInstance("AndroidCAStore")
            keystore.load(null, null)
            Collections.list(keystore.aliases()).associate { it to keystore.getCertificate(it) }
        } catch (kse: KeyStoreException) {
            emptyMap<String, Certificate>()
        }
    }

    @JvmStatic
    fun createBuilder(activity: TabrisActivity): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
                .cookieJar(JavaNetCookieJar(CookieManager(PersistentCookieStore(activity), CookiePolicy.ACCEPT_ALL)))
                .cache(createCache(activity))
        // Strict SSL is the default when the extra is absent.
        if (activity.intentOfCreate.getBooleanExtra("strictSSL", true)) {
            builder.certificatePinner(createCertificatePinner(activity))
            // The JavaScript verifier runs first, then OkHttp's hostname matching; both must
            // accept.
            builder.hostnameVerifier(CompositeHostnameVerifier(listOf(
                    CertificateVerifier(activity),
                    OkHostnameVerifier.INSTANCE
            )))
            setTrustManager(builder, createCustomTrustManagers(activity))
        } else {
            builder.hostnameVerifier { _, _ -> true }
            setTrustManager(builder, OkHttpClientFactory.trustAllCerts)
        }
        // debugSupport may be null; when it is present, it receives the builder before the builder
        // is returned.
        activity.debugSupport?.monitorOkHttpTraffic(builder)
        return builder
    }

    @JvmStatic
    fun createClient(activity: TabrisActivity): OkHttpClient {
        return OkHttpClientFactory.createBuilder(activity).build()
    }

    private fun createCache(context: Context): Cache {
        val dir = File(context.cacheDir, HTTP_REQUEST_CACHE_DIR)
        dir.mkdirs()
        // The cap is 50 * 1024 * 1024 = 52,428,800 bytes, stored under the app's cache directory.
        return Cache(dir, HTTP_REQUEST_CACHE_SIZE.toLong())
    }

    private fun createCertificatePinner(activity: TabrisActivity): CertificatePinner {
        val builder = CertificatePinner.Builder()
        // A null anywhere along the chain leaves the builder with no pins, so no host is pinned.
        activity.widgetToolkit?.objectRegistry?.getObjectByClass(App::class.java)?.pinnedCertificates?.forEach { (host, hash) ->
            builder.add(host, hash)
        }
        return builder.build()
    }

    private fun setTrustManager(builder: OkHttpClient.Builder, trustManagers: Array<TrustManager>) {
        try {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            // OkHttp needs the X509TrustManager together with the factory. Only the first manager
            // is passed; if it is not an X509TrustManager, the cast fails and is rethrown as a
            // RuntimeException.
            builder.sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
        } catch (e: Exception) {
            throw RuntimeException("Could not set trust manager " + trustManagers[0] + " on ssl connection", e)
        }

    }

    private fun createCustomTrustManagers(activity: TabrisActivity): Array<TrustManager> {
        // Starts from an empty key store, so only the certificates added below are trusted.
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        addCustomCertificates(activity, keyStore)
        addDefaultCertificates(keyStore)
        val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
        val trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm)
        trustManagerFactory.init(keyStore)
        return trustManagerFactory.trustManagers
    }

    private fun addCustomCertificates(activity: TabrisActivity, keyStore: KeyStore) {
        val inputStream = getTrustedCertificates(activity)
        inputStream?.let {
            // Parses every certificate concatenated in the stream; for example, three certificates
            // get the aliases "0", "1" and "2".
            val certificates = CertificateFactory.getInstance("X.509").generateCertificates(it)
            certificates.forEachIndexed { index: Int, certificate: Certificate? ->
                keyStore.setCertificateEntry(index.toString(), certificate)
            }
        }
    }

    private fun getTrustedCertificates(activity: TabrisActivity): InputStream? {
        val app = activity.widgetToolkit?.objectRegistry?.getObjectByClass(App::class.java)
        // Returns null when there is no App, no list or an empty list, so no custom certificates
        // are added.
        return app?.trustedCertificates?.let { certs ->
            if (certs.isNotEmpty()) {
                Buffer().apply {
                    certs.forEach {
                        // write consumes the buffer, so rewinding lets the same certificates be
                        // read again each time a client is built.
                        it.byteBuffer.rewind()
                        write(it.byteBuffer)
                    }
                }.inputStream()
            } else null
        }
    }

    private fun addDefaultCertificates(keyStore: KeyStore) {
        androidCertificates.forEach {
            keyStore.setCertificateEntry(it.key, it.value)
        }
    }

}
