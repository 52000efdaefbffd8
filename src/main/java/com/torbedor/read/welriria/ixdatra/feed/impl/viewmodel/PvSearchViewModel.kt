/*
 * Runs a search screen's data flow. Typed keywords pass through a channel and are debounced, then
 * sent as suggestion requests. Their results, like the default list loaded at start, are pushed as
 * SearchState values on a shared flow. Starting a real search clears the suggest flag and cancels
 * the pending suggest job, so late suggestions are dropped, and returns a paged result flow.
 * enableSuggest must run before sent keywords are consumed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.AppLaunchInfo
import app.libbase.SoldaTiaUtils
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvSearchRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvSearchResultPagingSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import search.bean.SearchResultUiBean

class PvSearchViewModel(
    private val searchRepository: PvSearchRepository,
) : ViewModel() {

    /**
     * With no replay or buffer, values emitted while nothing collects are dropped, and emit waits
     * for current collectors to take each value.
     */
    val uiState: MutableSharedFlow<SearchState> = MutableSharedFlow()

    /**
     * Rendezvous channel: each send launched by sendSuggestKeywords waits until the collector
     * started in enableSuggest receives it.
     */
    private val keywordChannel: Channel<CharSequence> = Channel()
    var suggestJob: Job? = null
        private set

    /** 是否允许联想请求，发送联想词时为 true，请求搜索结果时为 false */
    private var suggestEnabled = false

    /**
     * 发送联想关键词
     */
    fun sendSuggestKeywords(key: CharSequence) {
        // Set before sending so a keyword typed after a search is again allowed to produce
        // suggestions.
        suggestEnabled = true
        viewModelScope.launch { keywordChannel.send(key) }
    }

    /**
     * 开启联想监听
     */
    @OptIn(kotlinx.coroutines.FlowPreview::class)
    fun enableSuggest() {
        viewModelScope.launch {
            // debounce(300) passes a keyword only after 300 ms without a newer one, so typing "a",
            // "ab", "abc" quickly yields one request for "abc".
            keywordChannel.receiveAsFlow()
                .debounce(300)
                .collectLatest { suggestFromServer(it) }
        }
    }

    /**
     * 使用后台搜索数据
     */
    fun initSearchData() {
        viewModelScope.launch(Dispatchers.Default) {
            uiState.emit(SearchState.Loading)
            val model = searchRepository.getSearchDefault()
            // A null model still produces a response, with an empty list.
            uiState.emit(SearchState.PvSearchResponse(model?.shortPlayerList ?: emptyList()))
        }
    }

    /**
     * 搜索结果分页
     */
    fun searchResults(key: CharSequence): Flow<PagingData<SearchResultUiBean>> {
        // Cleared before cancelling so a suggest coroutine already past its request sees false and
        // emits nothing.
        suggestEnabled = false
        suggestJob?.cancel()
        // Each refresh builds a new paging source for the same key, loading 10 items per page
        // without placeholders.
        return Pager(
            config = PagingConfig(
                pageSize = 10,
                enablePlaceholders = false,
            ),
            pagingSourceFactory = { PvSearchResultPagingSource(searchRepository, key.toString()) }
        ).flow
    }

    /**
     * 网络搜索 Suggest
     * - 网络不可用：返回空列表
     * - 无关键词：返回空列表
     * - 有关键词：网络请求
     */
    private fun suggestFromServer(keyword: CharSequence) {
        // Only the newest keyword's request may still emit.
        suggestJob?.cancel()
        if (!suggestEnabled) return

        // 使用 app 全局 Application
        val application: Application = AppLaunchInfo.getContext()
        if (!SoldaTiaUtils.isNetworkAvailable(application)) {
            // The flag is checked again inside the coroutine because a search may start before it
            // runs.
            viewModelScope.launch {
                if (suggestEnabled) uiState.emit(SearchState.PvSearchSuggestResponse(emptyList()))
            }
            return
        }
        // An empty keyword emits an empty PvSearchResponse, not a suggest response.
        if (keyword.isEmpty()) {
            viewModelScope.launch {
                if (suggestEnabled) uiState.emit(SearchState.PvSearchResponse(emptyList()))
            }
            return
        }
        suggestJob = viewModelScope.launch(Dispatchers.IO) {
            val model = searchRepository.getSearchSuggest(keyword.toString())
            if (suggestEnabled) {
                // A null model or null suggestions list gives an empty list; each suggestion is
                // wrapped with 0 as its first argument.
                val list = model?.suggestions?.map { SearchResultUiBean(0, it) } ?: emptyList()
                uiState.emit(SearchState.PvSearchSuggestResponse(list))
            }
        }
    }

    companion object
}
