/*
 * Holds the current tag, the selected tab index and two Paging flows, one for "hot" order and one
 * for "new" order. updateTag stores the tag and bumps both triggers, and each flow then drops its
 * old Pager and builds one whose sources read contentTag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * 标签聚合页 ViewModel。
 * 使用两个独立的 Pager（热门 / 最新）。
 */
class PvTagChannelViewModel() : ViewModel() {

    var contentTag: String = ""
        private set

    private var tagName: String = ""

    private val pageIndex = mutableIntStateOf(0)

    private fun setPageIndex(index: Int) {
        this.pageIndex.intValue = index
    }

    /**
     * Each bump makes flatMapLatest build a new Pager; the initial 0 builds one on first
     * collection with whatever contentTag holds then.
     */
    private val hotTrigger = MutableStateFlow(0)
    private val newTrigger = MutableStateFlow(0)

    fun getPageIndex(): Int {
        return pageIndex.intValue
    }

    /**
     * 设置当前标签上下文。若标签发生变化则重置分页并刷新数据。
     */
    fun updateTag(contentTag: String, tagName: String) {
        // The same tag and name returns early, so the loaded pages are kept.
        if (this.contentTag == contentTag && this.tagName == tagName) return
        this.contentTag = contentTag
        this.tagName = tagName

        // contentTag is assigned before the bump so the new sources see the new tag; for example,
        // 0 to 1 rebuilds both lists.
        hotTrigger.value += 1
        newTrigger.value += 1
    }

    /**
     * 页面切换回调。
     */
    fun onPageChanged(index: Int) {
        if (index != getPageIndex()) {
            setPageIndex(index)
        }
    }

    /**
     * cachedIn keeps loaded pages in viewModelScope, so collecting again does not reload them.
     */
    val hotPagingFlow = hotTrigger.flatMapLatest {
        Pager(PagingConfig(pageSize = 20, prefetchDistance = 3, enablePlaceholders = false, initialLoadSize = 20)) {
            PvTagChannelPagingSource(contentTag, "hot")
        }.flow
    }.cachedIn(viewModelScope)

    val newPagingFlow = newTrigger.flatMapLatest {
        Pager(PagingConfig(pageSize = 20, prefetchDistance = 3, enablePlaceholders = false, initialLoadSize = 20)) {
            PvTagChannelPagingSource(contentTag, "new")
        }.flow
    }.cachedIn(viewModelScope)

    companion object
}
