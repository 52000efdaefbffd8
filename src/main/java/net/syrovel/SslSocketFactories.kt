/*
 * Builds a TLS socket factory whose server trust decisions come from SslTrustManager; any
 * exception during setup yields null.
 */
package net.syrovel

import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * 创建 SSLSocketFactory，失败时返回 null
 */
fun createSslSocketFactory(): SSLSocketFactory? = runCatching {
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, arrayOf(SslTrustManager), SecureRandom())
    sslContext.socketFactory
}.getOrNull()
