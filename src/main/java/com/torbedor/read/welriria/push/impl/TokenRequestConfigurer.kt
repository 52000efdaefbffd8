/*
 * Wraps a request-configuring lambda so that the given URL is always set on the builder first.
 */
package com.torbedor.read.welriria.push.impl

import app.net.http.HttpRequestBuilder

/**
 * 先设置请求地址，再执行其余的请求配置
 */
class TokenRequestConfigurer(
    private val url: String,
    private val block: (HttpRequestBuilder) -> Unit,
) : (HttpRequestBuilder) -> Unit {

    override fun invoke(request: HttpRequestBuilder) {
        configure(request)
    }

    /**
     * The block runs after setUrl, so it can see the URL it sets.
     */
    fun configure(fetch: HttpRequestBuilder) {
        fetch.setUrl(url)
        block.invoke(fetch)
    }
}
