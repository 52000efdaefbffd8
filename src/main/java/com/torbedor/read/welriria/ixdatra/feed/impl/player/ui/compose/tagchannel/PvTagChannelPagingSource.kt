/*
 * Supplies one sort order of a tag's short-play list to Jetpack Paging, keyed by a string cursor.
 * Each load asks the repository for the page after the cursor and returns a forward-only Page, or
 * an Error if the call throws.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.zenrario.ZenraRioLocalIxdaTra
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvTagChannelRepository

/**
 * 单个排序维度的标签聚合页数据源。
 * @param contentTag 标签 ID
 * @param sortedType 排序类型："hot" 或 "new"
 */
class PvTagChannelPagingSource(
    private val contentTag: String,
    private val sortedType: String,
    private val repository: PvTagChannelRepository = PvTagChannelRepository()
) : PagingSource<String, ZenraRioLocalIxdaTra>() {

    /** 允许不同页使用相同的 key */
    override val keyReuseSupported: Boolean = true

    /**
     * Refresh restarts from the empty cursor, which load treats as the first page.
     */
    override fun getRefreshKey(state: PagingState<String, ZenraRioLocalIxdaTra>): String = ""

    override suspend fun load(params: LoadParams<String>): LoadResult<String, ZenraRioLocalIxdaTra> {
        // A null key on the first load becomes the empty cursor.
        val cursor = params.key ?: ""
        PvLOG.logDebug(TAG, "【标签聚合页】load: isRefresh=${cursor.isEmpty()}, cursor=$cursor, sortedType=$sortedType")

        return try {
            val result = repository.loadTagChannelShortPlays(contentTag, sortedType, cursor)
            PvLOG.logDebug(TAG, "【标签聚合页】load: data size=${result.data.size}, hasMore=${result.hasMore}")
            // A null nextKey ends paging; otherwise the repository's cursor becomes the next
            // params.key.
            val nextKey = if (result.hasMore) result.nextCursor else null
            LoadResult.Page(
                data = result.data,
                prevKey = null,
                nextKey = nextKey
            )
        } catch (e: Exception) {
            // Exceptions become LoadResult.Error, so Paging shows an error state rather than the
            // collector throwing.
            PvLOG.logErrorWithThrowable(TAG, "【标签聚合页】load error: ${e.message}", e)
            LoadResult.Error(e)
        }
    }

    companion object {
        private const val TAG = "PvTagChannelPagingSource"
    }
}
