/*
 * Signing inputs; toString prints all three fields under a fixed label.
 */
package app.net.http

data class HttpSignOptions(val alg: String, val origin: String, val timestamp: String) {
    override fun toString() = "PvHttpSignOptions(alg=$alg, origin=$origin, timestamp=$timestamp)"
}
