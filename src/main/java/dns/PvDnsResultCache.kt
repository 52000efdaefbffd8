/*
 * Holds the resolved addresses for one host with an expiry value, defaulting to an empty entry.
 */
package dns

import java.net.InetAddress

data class PvDnsResultCache(
    val hostName: String = "",
    val cacheList: List<InetAddress>  = emptyList(),
    val expiry : Long = 0L
)
