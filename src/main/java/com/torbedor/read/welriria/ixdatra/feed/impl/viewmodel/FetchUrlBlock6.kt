package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.net.http.RequestBuilder2

// 先设置请求url，再执行调用方的请求配置
class FetchUrlBlock6(
    private val url: String,
    private val block: RequestBuilder2.() -> Unit
) : (RequestBuilder2) -> Unit {
    fun configureRequest(builder: RequestBuilder2) {
        builder.setUrl(url)
        block(builder)
    }

    override fun invoke(builder: RequestBuilder2) {
        configureRequest(builder)
    }
}
