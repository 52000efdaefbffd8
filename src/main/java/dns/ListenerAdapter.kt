package dns

/**
 * Hosts that HTTP DNS leaves to the system resolver: address literals need no lookup, and
 * localhost is never in public DNS.
 */
object ListenerAdapter {
    fun isExcluded(hostName: String): Boolean =
        hostName.contains(':') || hostName.all { it.isDigit() || it == '.' }

    fun isBypassed(hostName: String): Boolean = hostName == "localhost"
}
