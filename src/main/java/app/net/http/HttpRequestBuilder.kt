package app.net.http

import com.torbedor.read.welriria.net.api.Method

/**
 * Every setter returns the builder, so calls can be chained inside the fetch block.
 */
interface RequestBuilder2 {
    fun setMethod(method: Method): RequestBuilder2

    fun disableRedirects(): RequestBuilder2

    fun setIgnoreCode(ignore: Boolean): RequestBuilder2

    /**
     * When no content type is given, form URL encoding is used.
     */
    fun setPostBody(postBody: Map<String, String>, contentType: String = "application/x-www-form-urlencoded"): RequestBuilder2

    fun setParams(params: Map<String, String>): RequestBuilder2

    fun setUrl(url: String): RequestBuilder2

    fun setIgnoreBody(ignore: Boolean): RequestBuilder2

    fun setHeaders(headers: Map<String, String>): RequestBuilder2
}
