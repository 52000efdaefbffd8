package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import http.RequestBuilder

class PageRequestFunction(
    private val url: String,
    private val applyParams: (RequestBuilder) -> Unit
) : (RequestBuilder) -> Unit {

    /**
     * The URL is set before params are applied, so applyParams sees it already set.
     */
    fun configureRequest(requestBuilder: RequestBuilder) {
        requestBuilder.setUrl(url)
        applyParams.invoke(requestBuilder)
    }

    override fun invoke(requestBuilder: RequestBuilder) {
        configureRequest(requestBuilder)
    }
}
