/*
 * Serves the http_dns module's DNS lookups by passing each host name to PvHttpDnsManager.resolve
 * and returning its address list, which may be null.
 */
package dns

import com.torbedor.read.welriria.dns.impl.PvHttpDnsManager
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.PvProvider
import app.httpdns.HttpDnsService
import java.net.InetAddress

@Module("http_dns")
@PvProvider(path = "/main/http_dns/dns")
class HttpDnsProvider : HttpDnsService {
    override fun lookupAddresses(hostName: String): List<InetAddress>? {
        return PvHttpDnsManager.resolve(hostName)
    }
}
