/*
 * A response: status code, body, headers and the request that produced it.
 */
package app.net.http

interface HttpResponse : HasHeaders {
    val code: Int
    val body: HttpResponseBody
    val request: HttpRequest
}
