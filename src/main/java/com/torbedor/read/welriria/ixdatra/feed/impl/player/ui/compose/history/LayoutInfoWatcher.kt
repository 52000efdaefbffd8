package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.paging.compose.LazyPagingItems
import app.request.CollectItem
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel
import kotlinx.coroutines.flow.collectLatest

/** 观察列表布局信息 <br/>
 * 将列表布局信息转换为 Flow 流并报告可见项 <br/>
 *
 * @param listState 列表状态
 * @param selectedIds 已选集合
 * @param viewModel 历史 ViewModel
 * @param items 分页数据集
 * @param onItem 取项回调
 */
internal suspend fun watchLayoutInfo(
    listState: LazyListState,
    selectedIds: Set<String>,
    viewModel: PvHistoryViewModel,
    items: LazyPagingItems<CollectItem>,
    onItem: (CollectItem) -> Unit,
) {
    // layoutInfo changes on every scroll frame. When newer layout info arrives, collectLatest
    // cancels any report still suspended, so only the latest layout is fully reported.
    snapshotFlow { readLayoutInfo(listState) }
        .collectLatest { info ->
            reportVisibleItemsPublic(selectedIds, viewModel, items, onItem, info)
        }
}

/**
 * 读取列表布局信息
 *
 * @param listState 列表状态
 * @return 布局信息
 */
private fun readLayoutInfo(listState: LazyListState): LazyListLayoutInfo {
    return listState.layoutInfo
}
