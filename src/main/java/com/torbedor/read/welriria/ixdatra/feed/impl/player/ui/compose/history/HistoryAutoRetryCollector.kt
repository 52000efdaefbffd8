/*
 * Retries a failed page load once while the list is scrolling. A shared flag blocks further
 * retries until other code clears it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.runtime.MutableState
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import app.request.CollectItem
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.flow.FlowCollector

/**
 * 历史自动重试收集器 <br/>
 *
 */
internal class HistoryAutoRetryCollector(
    private val items: LazyPagingItems<CollectItem>,
    private val retryFlag: MutableState<Boolean>,
) : FlowCollector<Pair<Boolean, LoadState>> {

    override suspend fun emit(value: Pair<Boolean, LoadState>) {
        collectLoadState(value)
    }

    internal suspend fun collectLoadState(value: Pair<Boolean, LoadState>) {
        val (scrolling, state) = value
        // Example: scrolling true, an Error state and the flag false trigger a retry; a second
        // Error emission while the flag is still true does nothing.
        val shouldRetry = scrolling && state is LoadState.Error && !retryFlag.value
        if (shouldRetry) {
            PvLOG.logDebug("HistoryScreen", "【历史记录】 自动重试加载下一页")
            retryFlag.value = true
            items.retry()
        }
    }
}
