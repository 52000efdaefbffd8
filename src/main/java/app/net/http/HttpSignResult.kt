/*
 * Signing output; toString prints sign, ver and sec under a fixed label.
 */
package app.net.http

data class HttpSignResult(val sign: String, val ver: String, val sec: String) {
    override fun toString() = "PvHttpSignResult(sign=$sign, ver=$ver, sec=$sec)"
}
