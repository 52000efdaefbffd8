/*
 * Wraps an OkHttp Response as an HttpResponse. The request, headers, code and body wrappers are
 * each created on first access and then reused.
 */
package net.syrovel

import app.net.http.HeaderLookup
import app.net.http.HttpRequest
import app.net.http.HttpResponse
import app.net.http.HttpResponseBody
import com.torbedor.read.welriria.net.impl.BodyResponse
import okhttp3.Response

/**
 * HttpResponse 的 Response 实现。
 */
class PvOkHttpResponse(val response: Response) : HttpResponse {

    /**
     * Kotlin's default lazy is synchronized, so each wrapper is built at most once even when it is
     * first read from several threads.
     */
    private val requestLazy = lazy { createRequest() }
    private val headersLazy = lazy { createHeaders() }
    private val codeLazy = lazy { createCode() }
    private val bodyLazy = lazy { createBody() }

    override val request: HttpRequest by requestLazy
    override val headers: HeaderLookup by headersLazy
    private val responseCode by codeLazy
    override val body: HttpResponseBody by bodyLazy

    private fun createCode(): Int = response.code

    private fun createHeaders(): HeadersAdapter = HeadersAdapter(response.headers)

    private fun createRequest(): PvOkHttpRequest = PvOkHttpRequest(response.request)

    /**
     * Caching this gives every caller the same BodyResponse around the response body, which OkHttp
     * lets be consumed only once.
     */
    private fun createBody(): BodyResponse = BodyResponse(response.request, response.body)

    override val code: Int get() = responseCode

}
