package app.progress

import java.net.InetAddress
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * Holds the host lookup registered at start-up and the OkHttp client images load with: hosts
 * resolve through that lookup (system DNS when it yields nothing), and each response body reports
 * its reading progress to [ImageDownloadProgressDispatcher].
 */
object DnsRegistry {
    private var resolver: ((String) -> List<InetAddress>?)? = null

    private val client by lazy {
        val dispatcher = ImageDownloadProgressDispatcher()
        OkHttpClient.Builder()
            .dns(object : Dns {
                override fun lookup(hostname: String): List<InetAddress> =
                    resolver?.invoke(hostname)?.takeIf { it.isNotEmpty() } ?: Dns.SYSTEM.lookup(hostname)
            })
            .addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                val body = response.body ?: return@addNetworkInterceptor response
                response.newBuilder()
                    .body(ProgressResponseBody(chain.request().url.toString(), body, dispatcher))
                    .build()
            }.build()
    }

    fun register(resolver: (String) -> List<InetAddress>?) {
        this.resolver = resolver
    }

    fun okHttpClient(): OkHttpClient = client
}
