/*
 * Wraps a URL and a parameter step as one request-builder function that sets the URL first, then
 * applies the parameters.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.net.http.HttpRequestBuilder

class PageRequestFunction(
    private val url: String,
    private val applyParams: (HttpRequestBuilder) -> Unit
) : (HttpRequestBuilder) -> Unit {

    fun configureRequest(requestBuilder: HttpRequestBuilder) {
        requestBuilder.setUrl(url)
        applyParams.invoke(requestBuilder)
    }

    override fun invoke(requestBuilder: HttpRequestBuilder) {
        configureRequest(requestBuilder)
    }
}
