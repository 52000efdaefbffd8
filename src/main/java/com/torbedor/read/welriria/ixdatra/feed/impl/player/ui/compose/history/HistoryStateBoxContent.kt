/*
 * Lets the history list be placed inside a Box by exposing it as a BoxScope extension. It passes
 * the paging items, view model, list state and both click callbacks unchanged to showHistoryList,
 * so the caller builds one instance and calls renderStateBox from a Box content block.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import app.request.CollectItem

import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel

/**
 * 状态框内容显示Compose组件
 */
class HistoryStateBoxContent(
    private val items: LazyPagingItems<CollectItem>,
    private val model: PvHistoryViewModel,
    private val listState: LazyListState,
    private val onClick: (CollectItem) -> Unit,
    private val onLongClick: (CollectItem) -> Unit
) {
    @Composable
    fun BoxScope.renderStateBox() {
        showHistoryList(items, model, listState, onClick, onLongClick)
    }
}
