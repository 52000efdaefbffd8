/*
 * Sealed states of the search screen: network error, suggestion list, loading, result list, and a
 * result state that carries no data.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.zenrario.ZenraRioLocalIxdaTra
import search.bean.SearchResultUiBean

/**
 * @Description: 搜索的VIew state
 */

sealed class SearchState {
    data object PvNetworkError : SearchState()

    /**
     * 搜索建议的数据结构
     */
    data class PvSearchSuggestResponse(val data: List<SearchResultUiBean>) : SearchState()

    /**
     * 搜索 loading
     */
    data object Loading : SearchState()

    /**
     * 搜索结果
     */
    data class PvSearchResponse(val data: List<ZenraRioLocalIxdaTra>) : SearchState()

    data object PvSearchResultResponse : SearchState()
}
