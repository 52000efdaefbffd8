package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems
import app.request.CollectItem
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel

/** 观察删除全部标记 <br/>
 * 将删除全部事件转换为 Flow 流并处理回调 <br/>
 *
 * @param viewModel 历史 ViewModel
 * @param items 分页数据集
 * @param refreshPending 刷新待处理标记
 */
internal suspend fun watchDeleteAll(
    viewModel: PvHistoryViewModel,
    items: LazyPagingItems<CollectItem>,
    refreshPending: MutableState<Boolean>,
) {
    // Each emission goes to DeleteAllCollector, and only true triggers the reset and refresh.
    // collect suspends for as long as the flow keeps running.
    viewModel.getRefreshFlow()
        .collect(DeleteAllCollector(viewModel, items, refreshPending))
}
