/*
 * Wraps an OkHttp Request as an HttpRequest. The headers adapter is built on first access and
 * reused afterwards, while url is converted from the request on every read.
 */
package net.syrovel

import app.net.http.HttpRequest
import com.torbedor.read.welriria.net.impl.describeRequest
import okhttp3.Request

/**
 * HttpRequest 的 Request 实现。
 */
class PvOkHttpRequest(private val request: Request) : HttpRequest {
    private val headersLazy = lazy { createHeaders() }

    override val headers by headersLazy

    private fun createHeaders(): HeadersAdapter = HeadersAdapter(request.headers)

    override val url: String get() = request.url.toString()

    override fun toString(): String = "PvOkHttpRequest ${request.describeRequest()}"
}
