/*
 * Paging source for one category channel that loads short plays from PvCategoryRepository by a
 * string cursor, forward only. Each page carries the repository's next cursor while more exist.
 * The channel, sort field and filter stay fixed for the source's lifetime.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.zenrario.ZenraRioLocalIxdaTra
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvCategoryRepository
import filter.PvFilterResult

/**
 * 分类频道剧场的数据源：按服务端游标向后分页，排序与筛选条件固定在一个数据源里。
 */
class PvCategoryPagingSource(
    private val repository: PvCategoryRepository,
    private val channelModel: PvLocalChannelItemModel,
    private val sortField: String,
    private val filter: PvFilterResult?,
) : PagingSource<String, ZenraRioLocalIxdaTra>() {

    /**
     * Lets the same cursor come back for more than one page without Paging failing on a repeated
     * key.
     */
    override val keyReuseSupported: Boolean = true

    /** 刷新总是从第一页开始（空游标）。 */
    override fun getRefreshKey(state: PagingState<String, ZenraRioLocalIxdaTra>): String = ""

    override suspend fun load(params: LoadParams<String>): LoadResult<String, ZenraRioLocalIxdaTra> {
        return try {
            // A null key on the first load becomes the empty cursor, the same key getRefreshKey
            // returns.
            val result = repository.loadCategoryShortPlays(channelModel, params.key ?: "", sortField, filter)
            LoadResult.Page(
                data = result.data,
                prevKey = null,
                nextKey = if (result.hasMore) result.nextCursor else null
            )
        } catch (e: Exception) {
            // Any exception becomes an error page that Paging can retry instead of failing the
            // load.
            LoadResult.Error(e)
        }
    }
}
