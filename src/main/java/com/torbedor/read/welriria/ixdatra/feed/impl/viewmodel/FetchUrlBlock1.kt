package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import http.RequestBuilder

// 先设置请求url，再执行调用方的请求配置
class FetchUrlBlock1(
    private val url: String,
    private val block: RequestBuilder.() -> Unit
) : (RequestBuilder) -> Unit {
    fun configureRequest(builder: RequestBuilder) {
        builder.setUrl(url)
        block(builder)
    }

    override fun invoke(builder: RequestBuilder) {
        configureRequest(builder)
    }
}
