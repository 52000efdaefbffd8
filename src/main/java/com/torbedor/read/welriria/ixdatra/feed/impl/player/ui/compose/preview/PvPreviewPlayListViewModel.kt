/*
 * Keeps a paged list of preview items, appends each page fetched from the repository, and
 * publishes every change as a PvPreviewState on a state flow. Every change to previewItems is
 * followed by rebuildDateIndex. That call stamps date-group flags on each item and maps each date
 * tag to the positions holding it. The date-selection helpers read that map, so it must be rebuilt
 * after any add or remove. Selection and edit mode are mutable flags on the items themselves.
 * Success states carry previewItems itself as their data.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zenrario.ZenraRioLocalIxdaTra
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import app.unlock.PreviewPlayListItem
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvPreviewPlayListRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 短剧预览列表 ViewModel
 * 
 * 功能：
 * 1. 管理短剧预览列表数据
 * 2. 支持分页加载
 * 3. 使用 MutableStateFlow 管理 UI 状态
 */
class PvPreviewPlayListViewModel : ViewModel() {
    
    private val logTag = "PvPreviewPlayListViewModel"
    private val repository = PvPreviewPlayListRepository()
    
    // 当前页的nextCursor（用于下一页请求）
    private var pageToken: String? = null
    
    // 是否有更多数据（由后端返回）
    private var hasMore = true
    
    // 列表数据（累计所有已加载的数据）
    private val previewItems = mutableListOf<PreviewPlayListItem>()

    // 日期到下标的索引，避免每次点击时全量扫描
    private val indexesByDate = LinkedHashMap<String, MutableList<Int>>()

    /**
     * Starts as Loading until the first fetch, and a StateFlow replays only its latest value to
     * new collectors.
     */
    private val _uiState = MutableStateFlow<PvPreviewState>(PvPreviewState.Loading)

    /**
     * 重建每个条目的日期分组信息以及日期到下标的索引
     */
    private fun rebuildDateIndex() {
        // Clears the map first so positions from a previous list layout never survive a rebuild.
        indexesByDate.clear()
        var lastTag = ""
        previewItems.forEachIndexed { index, item ->
            val koTag = item.ixdaTra.formatUpdateTime(false)
            item.dateGroup = koTag
            // An item starts a group only when its tag differs from the previous item's tag. With
            // tags A, A, B, A, the flags are true, false, true, true, and the map becomes A→[0, 1,
            // 3] and B→[2].
            item.isFirstInGroup = koTag != lastTag
            item.showDate = item.isFirstInGroup
            indexesByDate.getOrPut(koTag) { mutableListOf() }.add(index)
            lastTag = koTag
        }
    }

    /**
     * 判断 Item 是否被选中
     */
    private fun isItemSelected(item: PreviewPlayListItem): Boolean = item.isSelected
    
    /**
     * 设置全选/反选状态
     */
    fun setAllSelected(selected: Boolean) {
        previewItems.forEach { it.isSelected = selected }
    }

    /**
     * 删除选中的视频
     */
    fun deleteVideos() {
        val selectedItems = previewItems.filter { isItemSelected(it) }
        // With nothing selected, nothing is removed and no state is emitted.
        if (selectedItems.isEmpty()) return
        
        // 先从 UI 列表中移除
        previewItems.removeAll { isItemSelected(it) }
        // Removal shifts later positions, so the index is rebuilt right away, before any date
        // toggle can read stale positions.
        rebuildDateIndex()

        viewModelScope.launch(Dispatchers.Main) {
            // The items are already gone from previewItems at this point, so returning here skips
            // the emit.
            val interactionApi = LordeRexInteractionProvider.getInteractionProvider() ?: return@launch
            // Ids come from the snapshot taken before removal, and null or empty ids are dropped,
            // so the request can carry fewer ids than the number of items removed.
            val ixdaTraIds = selectedItems.mapNotNull { it.ixdaTra.ixdaTraId }.filter { it.isNotEmpty() }
            try {
                // 调用接口删除（挂起函数，返回 Result）
                interactionApi.sendIntent(IxdaTraIntent.PvDeletePreviewList(ixdaTraIds))
                // 删除成功后重建索引并更新状态

                rebuildDateIndex()
                // The change range covers the whole list and isRefresh is true, so the UI rebinds
                // everything rather than a slice.
                _uiState.emit(PvPreviewState.PvSuccess(
                    data = previewItems,
                    changeIndex = Pair(0, previewItems.size),
                    isRefresh = true,
                    noMore = !hasMore
                ))
            } catch (e: Throwable) {
                // 删除失败不回滚，保持本地状态
                PvLOG.logError(logTag, "deleteVideos: " + e.message)
                // The failure path emits the same state as success, so the UI shows the reduced
                // local list either way.
                _uiState.emit(PvPreviewState.PvSuccess(
                    data = previewItems,
                    changeIndex = Pair(0, previewItems.size),
                    isRefresh = true,
                    noMore = !hasMore
                ))
            }
        }
        
    }
    /**
     * 所有 Item 进入编辑模式
     */
    fun selectAll() {
        // Only edit mode is switched on here; selection flags are left as they are, and
        // setAllSelected changes those.
        previewItems.forEach {
            it.isEditMode=true
        }

    }
    /**
     * 退出编辑模式并清空所有 Item 的选中状态
     */
    fun deselectAll() {
        previewItems.forEach {
            it.isEditMode=false
            it.isSelected=false
        }
    }
    
    /**
     * 加载短剧预览列表
     * @param isRefresh true: 刷新数据, false: 加载更多
     */
    fun getPreviewList(isRefresh: Boolean) {
        // 如果是刷新，重置分页状态
        if (isRefresh) {
            // A refresh restarts paging from an empty cursor. Old items stay in place until a
            // fetch succeeds, so after a failure the previous data is still there.
            pageToken = ""
            hasMore = true
        }
        
        // 发送新的 Loading 状态
        viewModelScope.launch(Dispatchers.Main) {
            // Loading is emitted before every fetch, including load-more.
            _uiState.emit(PvPreviewState.Loading)
            try {
                // 调用挂起函数获取列表
                val result = repository.getPreviewList(sectionCursor = pageToken)
                
                // 刷新时清除旧数据
                if (isRefresh) {
                    previewItems.clear()
                    indexesByDate.clear()
                }

                // 记录本次追加的 range（起始下标, 数量），数据直接在 previewItems 中引用
                val range = Pair(previewItems.size, result.data.size)

                // 追加新数据
                previewItems.addAll(result.data)
                // The range is recorded before addAll. With 20 items loaded and a page of 10, it
                // is (20, 10), which marks the appended slice.
                rebuildDateIndex()

                // 更新分页状态
                pageToken = result.nextCursor
                // noMore in the emitted state is the negation of this backend flag.
                hasMore = result.hasMore

                // 发送成功状态
                _uiState.emit(PvPreviewState.PvSuccess(
                    data = previewItems,
                    changeIndex = range,
                    isRefresh = isRefresh,
                    noMore = !hasMore
                ))
            } catch (e: Throwable) {
                // 发生异常时发送 Error 状态
                _uiState.emit(PvPreviewState.Error(throwable = e))
            }
        }
    }

    /**
     * 对外提供状态流（UI或列表只需 collect 即可获得 state）
     */
    fun getUiEvents(): Flow<PvPreviewState> {
        // Exposed only as a Flow, so collectors cannot emit into it.
        return _uiState
    }

    /**
     * 提供消息流
     */
    fun getMessages(): Flow<IxdaTraIntent.IntentResult> {
        val api = LordeRexInteractionProvider.getInteractionProvider()
        // Without a provider, this returns a new shared flow that nothing in this class emits to.
        return api?.intentFlow ?: MutableSharedFlow()
    }
    
    /**
     * 获取选中的条目数量
     */
    fun getSelectedCount(): Int = previewItems.count { isItemSelected(it) }

    /**
     * 获取指定位置的视频模型
     */
    fun getVideoAt(index: Int): ZenraRioLocalIxdaTra? = previewItems.getOrNull(index)?.ixdaTra

    /**
     * 检查指定日期是否已全选
     */
    fun isDateSelected(dateTag: String): Boolean {
        // An unknown tag gives false. getOrNull turns an out-of-range position into a non-selected
        // result instead of throwing.
        val indices = indexesByDate[dateTag] ?: return false
        if (indices.isEmpty()) return false
        return indices.all { index -> previewItems.getOrNull(index)?.let { isItemSelected(it) } == true }
    }

    /**
     * 切换日期分组的选择状态
     * 使用索引映射优化，避免全量扫描
     */
    fun toggleDateSelection(dateTag: String) {
        val indices = indexesByDate[dateTag] ?: return
        // If every item in the group is selected, all of them are cleared. Otherwise all of them
        // are selected, so a group with 2 of 3 selected ends fully selected.
        val isAllSelected = isDateSelected(dateTag)
        val targetSelected = !isAllSelected
        
        indices.forEach { index ->
            previewItems.getOrNull(index)?.isSelected = targetSelected
        }
    }

    /**
     * 检测当前列表数据第一个条目是否处于编辑模式（isEditMode=true）
     * @return Boolean 第一个条目是否处于编辑模式，列表为空时返回 false
     */
    fun isFirstItemMarked()=previewItems.firstOrNull()?.isEditMode?:false
    /**
     * 根据短剧id从列表中移除对应条目，并重建索引、更新状态
     * @param lordeRexId 短剧id
     */
    fun removeItemByShortId(lordeRexId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                // Only the first item with a matching id is removed.
                val index = previewItems.indexOfFirst { it.ixdaTra.ixdaTraId == lordeRexId }
                if (index == -1) return@launch
                previewItems.removeAt(index)
                rebuildDateIndex()
                // Unlike deleteVideos, this emits with isRefresh false.
                _uiState.emit(PvPreviewState.PvSuccess(
                    data = previewItems,
                    changeIndex = Pair(0, previewItems.size),
                    isRefresh = false,
                    noMore = !hasMore
                ))
            } catch (e: Exception) {
                PvLOG.logError(logTag, "removeItem: " + e.message)
            }
        }
    }

    /**
     * 是否没有未选中的条目（即全部选中，列表为空时返回 true）
     */
    fun isNoneSelected(): Boolean {
        // An empty list returns true, because none has no element to test.
        return previewItems.none { !it.isSelected }
    }
}
