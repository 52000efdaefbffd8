/*
 * Wraps a request-building lambda so the stored URL is set on the builder first, and the lambda
 * runs after that.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import app.net.http.HttpRequestBuilder

class FeedFetchAction(
    private val url: String,
    private val action: (HttpRequestBuilder) -> Unit
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(builder: HttpRequestBuilder) {
        return configure(builder)
    }

    fun configure(fetch: HttpRequestBuilder) {
        fetch.setUrl(this.url)
        action(fetch)
    }
}
