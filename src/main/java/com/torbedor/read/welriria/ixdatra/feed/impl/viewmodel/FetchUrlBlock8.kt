/*
 * A configurator passed as an ordinary builder function. invoke forwards to configureRequest,
 * which writes the stored url and then hands the same builder to the caller's block.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.net.http.HttpRequestBuilder

// 先设置请求url，再执行调用方的请求配置
class FetchUrlBlock8(
    private val url: String,
    private val block: HttpRequestBuilder.() -> Unit
) : (HttpRequestBuilder) -> Unit {
    fun configureRequest(builder: HttpRequestBuilder) {
        builder.setUrl(url)
        block(builder)
    }

    override fun invoke(builder: HttpRequestBuilder) {
        configureRequest(builder)
    }
}
