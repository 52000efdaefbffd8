package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import app.net.http.RequestBuilder2

/**
 * Sets the URL first, then runs the caller's builder.
 */
class FeedFetchAction(
    private val url: String,
    private val action: (RequestBuilder2) -> Unit
) : (RequestBuilder2) -> Unit {
    override fun invoke(p1: RequestBuilder2) {
        return configure(p1)
    }

    fun configure(fetch: RequestBuilder2) {
        fetch.setUrl(this.url)
        action(fetch)
    }
}
