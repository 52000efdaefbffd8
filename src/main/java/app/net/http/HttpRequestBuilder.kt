/*
 * Fluent setters, each returning the builder, that configure a request inside the lambda passed to
 * HttpFetcher.
 */
package app.net.http

import com.torbedor.read.welriria.net.api.Method

interface HttpRequestBuilder {
    fun setMethod(method: Method): HttpRequestBuilder

    fun disableRedirects(): HttpRequestBuilder

    fun setIgnoreCode(ignore: Boolean): HttpRequestBuilder

    /**
     * contentType defaults to form-urlencoded when omitted.
     */
    fun setPostBody(postBody: Map<String, String>, contentType: String = "application/x-www-form-urlencoded"): HttpRequestBuilder

    fun setParams(params: Map<String, String>): HttpRequestBuilder

    fun setUrl(url: String): HttpRequestBuilder

    fun setIgnoreBody(ignore: Boolean): HttpRequestBuilder

    fun setHeaders(headers: Map<String, String>): HttpRequestBuilder
}
