/*
 * Looks up one header value by key; the result may be null.
 */
package app.net.http

interface HeaderLookup {
    fun get(key: String): String?
}
