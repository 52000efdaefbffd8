package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import app.net.http.RequestBuilder2

internal class GearRequestBlock(
    val url: String,
    private val block: ((RequestBuilder2) -> Unit)
) : ((RequestBuilder2) -> Unit) {
    /**
     * The URL is set before the caller's block runs, so the block could still override it.
     */
    override fun invoke(builder: RequestBuilder2) {
        builder.setUrl(url)
        block(builder)
    }
}
