/*
 * Draws one row of the paged history list and routes its taps. renderItem takes the item from the
 * snapshot list in edit mode or from the paging items otherwise. It merges the item's collected
 * flag with the view model's overrides and hands the selection state and handlers to
 * showHistoryItem. A click always calls the caller's callback first, then toggles selection in
 * edit mode or opens the player; a long press calls its callback, then toggles collection.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

import app.request.CollectItem
import app.request.LordeRexOption
import app.service.PlayerProviderLocator

import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel

/**
 * 历史记录项内容
 */
class HistoryItemContent(
    private val model: PvHistoryViewModel,
    private val items: LazyPagingItems<CollectItem>,
    private val onClick: (CollectItem) -> Unit,
    private val onLongClick: (CollectItem) -> Unit
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // 根据编辑模式选择数据源：编辑模式使用快照数据源，正常模式使用 Paging3 懒加载数据源
        val item = if (model.editMode) items.itemSnapshotList[index] else items[index]
        // A null entry, which paging returns for placeholders, draws nothing for this index.
        if (item != null) {
            // 优先使用 ViewModel 的 collectedStates Map 中的状态，如果不存在则使用 CollectItem 中的原始状态
            val itemCollected = model.collectedStates[item.series?.seriesId]
                ?: (item.series?.collectStatus?.isStatus ?: false)

            val editMode = model.editMode
            val isSelected = model.selectedIds.contains(item.series?.seriesId)
            showHistoryItem(
                item = item,
                editMode = editMode,
                isSelected = isSelected,
                itemCollected = itemCollected,
                onClick = {
                    handleItemClick(onClick, item, model)
                },
                onLongClick = {
                    handleItemLongClick(onLongClick, item, model)
                }
            )
        }

    }

    private fun handleItemClick(
        onClick: (CollectItem) -> Unit,
        item: CollectItem,
        model: PvHistoryViewModel
    ) {
        onClick(item)
        // Edit mode is read again at click time, so a row drawn before the mode changed still
        // takes the current branch.
        if (model.editMode) {
            item.series?.seriesId?.let {
                model.toggleSelection(it)
            }
        } else {
            item.series?.let {
                val playCode = LordeRexOption(
                    it.seriesId,
                    it.progressOrder.coerceAtLeast(1),
                    data = it
                )
                PlayerProviderLocator.getPlayerProvider().openPlayer(playCode)
            }
        }
    }

    private fun handleItemLongClick(
        onLongClick: (CollectItem) -> Unit,
        item: CollectItem,
        model: PvHistoryViewModel
    ) {
        onLongClick(item)
        model.toggleCollect(item)
    }
}
