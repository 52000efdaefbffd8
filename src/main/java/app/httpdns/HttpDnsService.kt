/*
 * Declares a provider that resolves a host name to addresses or null, and finds its instance
 * through insOrNull using a route path.
 */
package app.httpdns

import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import java.net.InetAddress

interface HttpDnsService : PvIProvider {
  fun lookupAddresses(hostName: String): List<InetAddress>?

  companion object Id {
    fun getDnsService(): HttpDnsService? {
      return insOrNull(HttpDnsService::class, "/main/http_dns/dns")
    }
  }
}
