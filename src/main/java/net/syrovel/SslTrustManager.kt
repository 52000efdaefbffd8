package net.syrovel

import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The platform's default X509 trust manager, shared by the SSL context and the OkHttp client.
 */
object SslTrustManager : X509TrustManager by (
    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()
)

object TlsVersions {
    val trustManager: X509TrustManager = SslTrustManager
}
