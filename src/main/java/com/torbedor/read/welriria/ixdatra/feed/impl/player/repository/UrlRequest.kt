package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import http.RequestBuilder

/**
 * 先设置请求地址，再执行附加的请求配置
 */
internal class UrlRequest(val url: String, val block: RequestBuilder.() -> Unit) :
    (RequestBuilder) -> Unit {
    override fun invoke(builder: RequestBuilder) {
        // The URL is set first, so settings in block are applied after it.
        builder.setUrl(url)
        builder.block()
    }
}
