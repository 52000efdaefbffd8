/*
 * Returns the history list to its first item and reloads it from scratch, suspending only while it
 * scrolls. Selection and collected overrides are cleared before the refresh, and refreshPending is
 * set last.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems

import app.request.CollectItem

import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel

/**
 * 滚动到顶部并刷新
 * 1. 滚动到顶部
 * 2. 清空选择
 * 3. 清除收藏状态
 * 4. 触发刷新
 * 5. 设置刷新状态
 */
suspend fun scrollToTopAndRefresh(
    listState: LazyListState,
    selectedIds: MutableSet<String>,
    model: PvHistoryViewModel,
    items: LazyPagingItems<CollectItem>,
    refreshPending: MutableState<Boolean>
) {
    // 1. 滚动到顶部
    if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0) {
        // Skipped when already at index 0 with offset 0.
        listState.scrollToItem(0)
    }
    // 2. 清空选择
    selectedIds.clear()
    model.resetSelectedIdsFlow()
    // 3. 清除收藏状态
    model.clearCollectedStates()
    // 4. 触发刷新
    items.refresh()
    // 5. 设置刷新状态
    refreshPending.value = true
}
