/*
 * Draws the footer of the history list in its retry form. showLoadingMoreFooter is given the flag
 * true and a callback that calls retry on the shared paging items, which tries the failed load
 * again.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import app.request.CollectItem

/**
 * 重试项显示Compose组件
 */
class HistoryRetryItem(private val items: LazyPagingItems<CollectItem>) {
    @Composable
    fun LazyItemScope.renderRetryItem() {
        showLoadingMoreFooter(true) {
            retryItems(items)
        }
    }

    private fun retryItems(items: LazyPagingItems<CollectItem>) {
        items.retry()
    }
}
