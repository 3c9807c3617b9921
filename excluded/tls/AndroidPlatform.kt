/*
 * Provides TLS setup for Android on SDK 29 or later, and is only created there through
 * createIfSupported. Each socket goes to the first supported adapter whose matchesSocket accepts
 * it, which then applies ALPN and reads back the negotiated protocol. Certificate chain cleaning
 * uses the Android cleaner when its factory builds one, else the base class. Cleartext checks ask
 * the system NetworkSecurityPolicy.
 */
package tls

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import socketadapter.Android10SocketAdapter
import socketadapter.AndroidCertificateChainCleaner
import socketadapter.AndroidSocketAdapter
import socketadapter.AlternativeSslSocketClasses
import socketadapter.ExtraSslSocketClasses
import socketadapter.SocketAdapter
import socketadapter.SslSocketClasses
import certificate.CertificateChainCleaner
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import network.Protocol

class AndroidPlatform : Platform() {

    /**
     * Built once per instance, and order sets priority because lookups take the first match.
     * listOfNotNull drops a null result from Android10SocketAdapter.build(), and unsupported
     * adapters are filtered out.
     */
    private val validators: List<SocketAdapter> = listOfNotNull(
        Android10SocketAdapter.build(),
        AndroidSocketAdapter(SslSocketClasses.sslSocketClass()),
        AndroidSocketAdapter(AlternativeSslSocketClasses.sslSocketClass()),
        AndroidSocketAdapter(ExtraSslSocketClasses.sslSocketClass())
    ).filter { it.isSupported() }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        return AndroidCertificateChainCleaner.factory.build(trustManager) ?: super.buildCertificateChainCleaner(
            trustManager
        )
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        // With no matching adapter, the socket is left unconfigured and nothing is thrown.
        val adapter = validators.firstOrNull { it.matchesSocket(sslSocket) }
        adapter?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val adapter = validators.firstOrNull { it.matchesSocket(sslSocket) }
        return adapter?.getSelectedProtocol(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy
            .getInstance()
            .isCleartextTrafficPermitted(hostname)
    }

    companion object {
        /**
         * Read once when the companion loads, so every call to isSupported returns that same
         * answer.
         */
        private val api29Supported = isAndroid && Build.VERSION.SDK_INT >= 29

        fun isSupported() = api29Supported

        fun createIfSupported(): Platform? {
            return if (isSupported()) AndroidPlatform() else null
        }
    }
}
