/*
 * A request: its target url plus the headers from HasHeaders.
 */
package app.net.http

interface HttpRequest : HasHeaders {
    val url: String
}
