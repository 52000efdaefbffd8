package com.torbedor.read.welriria.push.impl

import app.net.http.RequestBuilder2

/**
 * 先设置请求地址，再执行其余的请求配置
 */
class TokenRequestConfigurer(
    private val url: String,
    private val block: (RequestBuilder2) -> Unit,
) : (RequestBuilder2) -> Unit {

    override fun invoke(request: RequestBuilder2) {
        configure(request)
    }

    fun configure(fetch: RequestBuilder2) {
        // The URL is set before block runs, so block can override it.
        fetch.setUrl(url)
        block.invoke(fetch)
    }
}
