/*
 * Provides paged items for one channel, whose sort field and filter can be changed at runtime.
 * Each new value in filterState makes flatMapLatest drop the previous Pager and build a new one
 * over a fresh PvCategoryPagingSource. cachedIn shares the latest paging data within
 * viewModelScope. Loading starts sorted by "hot" with no filter.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import app.zenrario.ZenraRioLocalIxdaTra

import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.paging.PvCategoryPagingSource
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvCategoryRepository

import filter.PvFilterResult

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

class PvCategoryViewModel(
    private val channelModel: PvLocalChannelItemModel
) : ViewModel() {

    // Repository 实例
    private val repository = PvCategoryRepository()

    // 排序和筛选参数状态
    private val filterState =
        MutableStateFlow<PvFilterParams>(PvFilterParams(sortField = "hot", filter = null))

    // 分页数据流，当排序或筛选参数变化时自动更新
    @OptIn(ExperimentalCoroutinesApi::class)
    val pagingData: Flow<PagingData<ZenraRioLocalIxdaTra>> =
        filterState.flatMapLatest { params ->
            Pager(
                config = PagingConfig(
                    pageSize = 20,
                    prefetchDistance = 6,
                    enablePlaceholders = false,
                    initialLoadSize = 20
                ),
                pagingSourceFactory = {
                    PvCategoryPagingSource(
                        repository = repository,
                        channelModel = channelModel,
                        sortField = params.sortField,
                        filter = params.filter
                    )
                }
            ).flow
        }.cachedIn(viewModelScope)

    // 更新排序字段和筛选条件
    fun updateParams(
        sortField: String? = null,
        filter: PvFilterResult? = null
    ) {
        val currentParams = filterState.value
        // A null argument keeps the current value, so a filter cannot be cleared back to null
        // here. For example, updateParams(sortField = "new") keeps an existing filter.
        val newSortField = sortField ?: currentParams.sortField
        val newFilter = filter ?: currentParams.filter
        // Only an actual change emits, so repeating the same params does not reload paging.
        if (newSortField != currentParams.sortField || newFilter != currentParams.filter) {
            filterState.value = PvFilterParams(newSortField, newFilter)
        }
    }

    // 筛选参数数据类
    private data class PvFilterParams(
        val sortField: String,
        val filter: PvFilterResult?
    )

    companion object
}
