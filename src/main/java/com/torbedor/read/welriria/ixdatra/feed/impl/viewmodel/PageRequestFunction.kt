package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.net.http.RequestBuilder2

class PageRequestFunction(
    private val url: String,
    private val applyParams: (RequestBuilder2) -> Unit
) : (RequestBuilder2) -> Unit {

    /**
     * The URL is set before params are applied, so applyParams sees it already set.
     */
    fun configureRequest(requestBuilder: RequestBuilder2) {
        requestBuilder.setUrl(url)
        applyParams.invoke(requestBuilder)
    }

    override fun invoke(requestBuilder: RequestBuilder2) {
        configureRequest(requestBuilder)
    }
}
