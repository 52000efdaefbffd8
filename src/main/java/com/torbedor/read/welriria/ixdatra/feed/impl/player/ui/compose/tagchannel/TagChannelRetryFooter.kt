/*
 * Draws the footer placed after a failed append. Its action calls retry on the paging items, which
 * re-attempts the failed load.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import app.zenrario.ZenraRioLocalIxdaTra

/**
 * 失败重试底部
 */
internal class TagChannelRetryFooter(
    private val pagingItems: LazyPagingItems<ZenraRioLocalIxdaTra>
) {
    private fun retryLoad(items: LazyPagingItems<ZenraRioLocalIxdaTra>) {
        items.retry()
    }

    @Composable
    fun renderFooter(scope: LazyItemScope) {
        // Each invocation of the action starts one retry.
        showLoadingMoreFooter(isLoadingMore = true) { retryLoad(pagingItems) }
    }
}
