/*
 * Wraps a block that configures a request so that the URL is set on the builder before the
 * caller's block runs.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import app.net.http.HttpRequestBuilder

internal class GearRequestBlock(
    val url: String,
    private val block: ((HttpRequestBuilder) -> Unit)
) : ((HttpRequestBuilder) -> Unit) {
    override fun invoke(builder: HttpRequestBuilder) {
        builder.setUrl(url)
        block(builder)
    }
}
