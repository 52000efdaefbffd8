/*
 * Reacts to a Boolean refresh signal from the history view model. On true, it clears the selection
 * and the collected states, reloads the paged list, and raises a pending-refresh flag. False
 * values are only logged.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems
import app.request.CollectItem
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel
import kotlinx.coroutines.flow.FlowCollector

/** 删除全部收集器 <br/>
 * 接收删除全部事件流并触发刷新流程 <br/>
 *
 */
internal class DeleteAllCollector(
    private val viewModel: PvHistoryViewModel,
    private val items: LazyPagingItems<CollectItem>,
    private val refreshPending: MutableState<Boolean>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onDeleteAllChanged(value)
    }

    internal suspend fun onDeleteAllChanged(value: Boolean) {
        PvLOG.logDebug("HistoryScreen", "HistoryScreenContent: 删除全部记录，触发刷新: $value")
        if (value) {
            viewModel.resetSelectedIdsFlow()
            viewModel.clearCollectedStates()
            items.refresh()
            // The flag is set only after refresh() has been requested, and nothing here clears it
            // again.
            refreshPending.value = true
        }
    }
}
