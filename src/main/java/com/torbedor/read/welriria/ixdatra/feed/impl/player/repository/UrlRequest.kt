/*
 * Wraps a URL and a builder block as one request-configuring function; invoke sets the URL first,
 * then runs the block.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import app.net.http.HttpRequestBuilder

/**
 * 先设置请求地址，再执行附加的请求配置
 */
internal class UrlRequest(val url: String, val block: HttpRequestBuilder.() -> Unit) :
    (HttpRequestBuilder) -> Unit {
    override fun invoke(builder: HttpRequestBuilder) {
        builder.setUrl(url)
        builder.block()
    }
}
