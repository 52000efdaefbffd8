/*
 * Holds the state behind a paged watch-history list with a multi-select edit mode. A Pager builds
 * each page source from the last item snapshot passed to updateItems and its paging key. The
 * cached pages are then filtered against deleted ids and playability. Selection changes are sent
 * as PvSelectionState events, and toggleCollect updates a shared collect-state map at once before
 * sending the change on a background coroutine. deleteSelected removes entries remotely and
 * locally, then hides them through the filter set, so they vanish without a reload.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import android.util.Log

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.ItemSnapshotList
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter

import app.ToastUtil
import app.interaction.PvInteractionCenter
import app.request.CollectItem
import app.request.IxdaTraIntent
import app.service.PlayerProvider
import app.service.LordeRexInteractionProvider
import app.unlock.stat.StringResources
import app.theme.StringRes2
import app.unlock.updateSeriesStatus

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvFeedRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvHistoryInfoRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history.PvHistoryPagingSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

class PvHistoryViewModel : ViewModel() {
    // 多选编辑模式状态（父组件控制，子组件只读）
    private val _editMode = mutableStateOf(false)

    /**
     * Replaced with a new set on every change, never mutated, so Compose readers of this state see
     * each selection update.
     */
    private val _selectedIds = mutableStateOf<Set<String>>(emptySet())
    /**
     * Series ids from the last updateItems snapshot, skipping null items and items without a
     * series; used as the total for select-all and for totalCount.
     */
    private var _seriesIds: List<String> = emptyList()
    /**
     * Only page sources created after updateItems see new items, because the factory reads this
     * list when it builds a source.
     */
    private var _historyItems: List<CollectItem> = emptyList()
    /**
     * Written by the page source callback; read when the next source is built and by
     * deleteSelected to decide on a refresh.
     */
    private var pagingKey: String? = null

    // 已删除的 id，用于过滤分页数据
    private val _selectedIdsFlow = MutableStateFlow<Set<String>>(emptySet())

    private fun setSelectedIds(ids: Set<String>) {
        _selectedIds.value = ids
    }

    private fun setEditMode(editMode: Boolean) {
        _editMode.value = editMode
    }

    /**
     * Replay of 1 hands the last refresh signal to a collector that subscribes late, and
     * DROP_OLDEST keeps emit from suspending.
     */
    var refreshFlow = MutableSharedFlow<Boolean>(
        replay = 1, extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
        private set

    // 统一管理收藏状态
    val collectedStates = mutableStateMapOf<String, Boolean>()

    // SharedFlow发送一次性的选中状态事件
    private val _selectionState = MutableSharedFlow<PvSelectionState>()
    /**
     * Has no replay, so a state emitted while nothing is collecting is lost.
     */
    val selectionStateFlow = _selectionState.asSharedFlow()

    // 定义分页数据流，使用标准Pager配置
    private val cachedPagingFlow = Pager(
        config = PagingConfig(
            pageSize = 20,          // 每页数据量
            prefetchDistance = 3,   // 接近底部3个item时触发加载
            enablePlaceholders = false, // 关闭占位符，平滑显示
            initialLoadSize = 20    // 初始加载数量
        ),
        // 生成专属的 PagingSource，分页回调更新 pagingKey
        pagingSourceFactory = {
            PvHistoryPagingSource(_historyItems, pagingKey) { key -> pagingKey = key }
        }
    ).flow.cachedIn(viewModelScope) // 缓存分页数据，避免重复请求

    /**
     * Both filters run again whenever the cached pages or the deleted-id set change; an item with
     * a null series passes the first filter but fails hasPlayableEpisodes, so it is dropped.
     */
    val historyPagingFlow: Flow<PagingData<CollectItem>> = cachedPagingFlow
        .combine(_selectedIdsFlow) { pagingData, selectedIds ->
            pagingData.filter { item ->
                !selectedIds.contains(item.series?.seriesId)
            }.filter { item ->
                // 过滤不可播放的item
                val canPlay = hasPlayableEpisodes(item)
                // Logs each item removed for having no playable episode.
                if (!canPlay) {
                    PvLOG.logWarn(
                        "PvHistoryViewModel",
                        "history filter: lordeRexId=${item.series?.seriesId}, " +
                            "progressOrder=${item.series?.progressOrder}, " +
                            "played=${item.played}, " +
                            "targetEpisodeCount=${item.series?.targetEpisodeCount}"
                    )
                }
                canPlay
            }
        }

    /**
     * Uses the player's order if it is non-zero, else falls back to stored progress; for example,
     * progressOrder 3 and not played gives 2, so the item is kept, while progressOrder 1 and not
     * played gives 0, so it is dropped.
     */
    private fun hasPlayableEpisodes(item: CollectItem): Boolean {
        val series = item.series ?: return false
        var order = PlayerProvider.getPlayer()?.getPlayingOrder(series.seriesId) ?: 0
        if (order == 0) {
            order = series.progressOrder - if (!item.played) 1 else 0
            order = order.coerceAtLeast(0)
        }
        return order > 0
    }

    // 选中状态变化数据类
    data class PvSelectionState(
        val isAllSelected: Boolean,
        val selectedCount: Int,
        val totalCount: Int,
    )

    /**
     * Must be called with the list's current snapshot before selection counts or later page
     * sources are correct.
     */
    fun updateItems(items: ItemSnapshotList<CollectItem>) {
        _seriesIds = items.mapNotNull { item ->
            item?.series?.seriesId
        }
        _historyItems = items.mapNotNull { item -> item }
    }

    // 选中状态变化时通知父组件
    private fun notifySelectionChanged() {
        // Counts are read when the coroutine runs, and emit can suspend until collectors receive
        // the state.
        viewModelScope.launch {
            val state =
                PvSelectionState(isAllSelected(), getSelectedIds().size, _seriesIds.size)
            _selectionState.emit(state)
        }
    }

    /**
     * Writes the new state into collectedStates and shows a toast at once; the request and the
     * stored status change afterwards on IO.
     */
    fun toggleCollect(item: CollectItem) {
        val item = item.series ?: return
        val cachedCollected = item.collectStatus
        val newCollected = !cachedCollected.isStatus
        collectedStates.put(item.seriesId, newCollected)
        if (newCollected) {
            Log.e("CollectToast", "#4 HistoryViewModel collect toast", Throwable())
            ToastUtil.showText(StringResources.getStringFromRes(StringRes2.collectToast))
        } else {
            Log.e("CollectToast", "#4 HistoryViewModel uncollect toast", Throwable())
            ToastUtil.showText(StringResources.getStringFromRes(StringRes2.uncollectToast))
        }

        // 同步收藏状态
        viewModelScope.launch(Dispatchers.IO) {
            val interaction = LordeRexInteractionProvider.getInteractionProvider() ?: return@launch
            // Chosen from the status before toggling, so it matches the value already put in
            // collectedStates; if no provider exists, only the map and toast have changed.
            val intent = if (cachedCollected.isStatus) {
                IxdaTraIntent.PvUncollect(item.seriesId)
            } else {
                IxdaTraIntent.PvCollect(item.seriesId)
            }
            interaction.sendIntent(intent)
            // 更新本地收藏状态
            cachedCollected.toggle()
            item.updateSeriesStatus(PvInteractionCenter.PvLordeRexCollectStatus(cachedCollected.isStatus, cachedCollected.count, true))
        }
    }

    // 选择操作：全选，子组件调用
    fun selectAll(selectAll: Boolean) {
        // Selects only ids from the last snapshot, so rows loaded after it are not included.
        if (selectAll) {
            val newSet = _seriesIds.toSet()
            setSelectedIds(newSet)
        } else {
            setSelectedIds(emptySet())
        }
        notifySelectionChanged()
    }

    // 选择操作：选中item，子组件调用
    fun toggleSelection(id: String) {
        val currentSelection = getSelectedIds()
        val newSelection = if (currentSelection.contains(id)) {
            currentSelection - id
        } else {
            currentSelection + id
        }

        setSelectedIds(newSelection)
        notifySelectionChanged()
    }

    // 清空收藏状态
    fun clearCollectedStates() {
        collectedStates.clear()
    }

    // 重置已删除 id 的过滤集合
    fun resetSelectedIdsFlow() {
        _selectedIdsFlow.value = emptySet()
    }

    // 删除选中项，需要配合paging完成刷新
    fun deleteSelected(onComplete: () -> Unit = {}) {
        // An empty selection returns without calling onComplete.
        if (getSelectedIds().isEmpty()) {
            return
        }
        val selectedIds = getSelectedIds().toSet()   // 立即拷贝，防止被清空
        // Compares counts only, such as 5 selected out of 5 snapshot ids.
        val isAll = selectedIds.size == _seriesIds.size
        val hasKey = pagingKey?.isNotEmpty() == true

        // The network delete, local progress deletes and filter update run in order, so rows are
        // hidden only after both deletes have been made.
        viewModelScope.launch(Dispatchers.IO) {
            // 一次性网络删除
            PvFeedRepository.deleteHistoryVideos(
                selectedIds.joinToString(",")
            )

            // 逐个删除本地进度
            selectedIds.forEach { id ->
                PvHistoryInfoRepository.deleteHistoryProgressByIxdaTraId(id)
            }

            // 把本批次已删除的 id 累加进过滤集合
            _selectedIdsFlow.update { it + selectedIds }

            // 若本次全选且有 pagingKey，发刷新信号
            if (isAll && hasKey) {
                // 通知paging刷新
                refreshFlow.emit(true)
            }

            // Runs on the main thread after the deletes and any refresh signal.
            launch(Dispatchers.Main) {
                onComplete()
            }
        }
    }

    // 进入编辑模式
    fun enterEditMode() {
        // Clears the selection without emitting a selection event.
        setEditMode(true)
        // 进入编辑模式清空选中
        setSelectedIds(emptySet())
    }

    // 退出编辑模式
    fun exitEditMode() {
        setEditMode(false)
        // 退出时清空选中
        setSelectedIds(emptySet())
    }

    // 获取编辑模式
    fun getEditMode(): Boolean {
        return _editMode.value
    }

    // 便于布局使用
    fun getSelectedIds(): Set<String> {
        return _selectedIds.value
    }

    // 获取当前选择状态
    fun isAllSelected(): Boolean {
        // Returns false for an empty snapshot even when nothing is selected, so 0 of 0 never
        // counts as all selected.
        return _seriesIds.isNotEmpty() && getSelectedIds().size == _seriesIds.size
    }

    companion object
}
