/*
 * Loads paged search results for one fixed keyword from PvSearchRepository for the Paging library.
 * load requests the page at the given key, starting at 1, turns the response into UI rows and
 * derives the previous and next keys from the response's page info. Any exception becomes
 * LoadResult.Error instead of being thrown. When a page has no results, it yields marker rows and,
 * if present, guess rows in place of results.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.torbedor.read.welriria.PvLOG
import search.bean.SearchResultBean
import search.bean.SearchResultUiBean

class PvSearchResultPagingSource(
    private val searchRepository: PvSearchRepository,
    private val key: String,
) : PagingSource<Int, SearchResultUiBean>() {
    private val initialPage = 1
    private val logTag = "PvSearchResultPagingSource"
    /**
     * Returning null makes a refresh call load with no key, which restarts at initialPage.
     */
    override fun getRefreshKey(state: PagingState<Int, SearchResultUiBean>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SearchResultUiBean> {
        try {
            val position = params.key ?: initialPage
            val resp: SearchResultBean? = searchRepository.getSearchResult(
                pageIndex = position,
                loadSize = params.loadSize,
                key = key
            )
            val items = resp.toEntries()
            // A null response counts as the last page.
            val noMore = resp?.isLastPage(params.loadSize) ?: true
            // Integer division is used here; position 2 with loadSize 10 gives next key 3, and
            // position 1 with loadSize 20 gives 3.
            val nextKey = if (noMore) null else position + params.loadSize / 10
            // The previous key steps back one page and is null on page 1.
            val prevKey = if (position == initialPage) null else position - 1
            val size = items.size
            val pageInfo = resp?.page
            PvLOG.logDebug(
                logTag,
                "load: position: $position, noMore: $noMore, nextKey: $nextKey -- loadSize: ${params.loadSize} -- response size: $size --- pageInfo: $pageInfo"
            )
            return LoadResult.Page(
                data = items,
                prevKey = prevKey,
                nextKey = nextKey,
            )
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }

    private fun SearchResultBean.isLastPage(loadSize: Int): Boolean {
        val totalPage = page?.totalPage ?: 0
        // more pages remain only when the page info says so and this page came back full
        val hasMore =
            (totalPage > page?.pageNum ?: 0) && (searchResult?.isEmpty() != true) && ((searchResult?.size ?: 0) >= loadSize)
        return !hasMore
    }

    private fun SearchResultBean?.toEntries(): List<SearchResultUiBean> {
        val list = arrayListOf<SearchResultUiBean>()
        // Result rows use view type 0 and carry the response's searchResultByCode.
        val items = this?.searchResult?.map { SearchResultUiBean(0, it, this.searchResultByCode) } ?: emptyList()
        if (items.isNotEmpty()) {
            list.addAll(elements = items)
        } else {
            // An empty result always adds a type 2 row. A type 3 row followed by the type 1 guess
            // rows is added only when guesses exist, so even a null response yields one row.
            list.add(SearchResultUiBean(2))
            val guessItems = this?.guessPlays?.map { SearchResultUiBean(1, it) } ?: emptyList()
            if (guessItems.isNotEmpty()) {
                list.add(SearchResultUiBean(3))
                list.addAll(guessItems)
            }
        }
        return list
    }
}
