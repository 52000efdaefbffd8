/*
 * Loads the user's history list page by page from PvFeedRepository, using a lastId cursor string
 * as the key, where a null or empty key means refresh. Each item with an id has its collect count
 * and status replaced by the interaction center's cached state before it is converted. If a
 * refresh fails or returns nothing, the source falls back to the list and cursor it was built
 * with, so earlier data stays on screen. Every outcome except cancellation reports a cursor to
 * lastIdCallback.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.interaction.PvInteractionCenter
import app.interaction.interactionCenter
import app.zenrario.toEpisodeInfoSimple
import app.request.CollectItem
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvFeedRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

@StabilityInferred(parameters = 0)
class PvHistoryPagingSource(
    private val realLoadedData: List<CollectItem>,
    private val nextPageKey: String?,
    private val lastIdCallback: (String?) -> Unit
) : PagingSource<String, CollectItem>() {

    override val keyReuseSupported: Boolean = true

    /**
     * Holds the key of the latest load so that a failed append reports that same key back and the
     * page can be retried.
     */
    private var currentKey: String? = nextPageKey

    companion object {
        private const val TAG = "PvHistoryPagingSource"
    }

    /**
     * Always returns an empty key, so every refresh starts again from the first page rather than
     * near the anchor position.
     */
    override fun getRefreshKey(state: PagingState<String, CollectItem>): String {
        return ""
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, CollectItem> {
        // Both the initial null key and an empty key count as a refresh.
        val lastId = params.key ?: ""
        val isRefresh = lastId.isEmpty()
        currentKey = lastId
        PvLOG.logDebug(TAG, "【历史记录】load: isRefresh=$isRefresh, lastId=$lastId, pageSize=${params.loadSize}")

        return try {
            val repository = PvFeedRepository
            val response = repository.getHistoryData(params.loadSize, lastId)

            PvLOG.logDebug(TAG, "【历史记录】load: response=$response")

            // A null response is treated like an error, so a refresh with no earlier data shows
            // the error page.
            if (response == null) {
                return buildLoadResult(isRefresh, true, lastIdCallback)
            }

            val result = response.shortPlays?.mapNotNull { videoInfo ->
                val paId = videoInfo.ixdaTraId
                if (paId != null) {
                    // Overlay the cached collect state onto the item before converting it
                    val cache = interactionCenter
                        .observe(PvInteractionCenter.PvLordeRexCollectTarget(paId))
                        .first()

                    // The copy carries the cached count and status into favorCount and showSpeed.
                    videoInfo.copy(
                        favorCount = cache.count,
                        showSpeed = cache.status
                    ).toEpisodeInfoSimple("getHistoryVideos2")
                } else {
                    videoInfo.toEpisodeInfoSimple("getHistoryVideos2")
                }
            } ?: emptyList()

            PvLOG.logDebug(TAG, "【历史记录】load: data size=${result.size}")

            if (result.isNotEmpty()) {
                // The cursor only continues when hasMore is 1; any other value gives a null
                // nextKey, which stops further appends.
                val nextKey = if (response.hasMore == 1) response.lastId else null
                lastIdCallback.invoke(nextKey)
                return LoadResult.Page(
                    data = result,
                    prevKey = null,
                    nextKey = nextKey
                )
            } else {
                // An empty but successful response gives an empty page instead of an error when
                // there is no earlier data.
                return buildLoadResult(isRefresh, false, lastIdCallback)
            }
        } catch (e: CancellationException) {
            // Rethrown so the general catch below does not turn coroutine cancellation into an
            // error result.
            throw e
        } catch (e: Exception) {
            PvLOG.logError(TAG, "【历史记录】load: error=$e")
            buildLoadResult(isRefresh, true, lastIdCallback)
        }
    }

    private fun buildLoadResult(
        isRefresh: Boolean,
        showErrorWhenEmpty: Boolean,
        lastIdCallback: (String?) -> Unit
    ): LoadResult<String, CollectItem> {
        return if (isRefresh) {
            // For example, a failed refresh with 20 earlier items returns those 20 items with the
            // original nextPageKey.
            if (realLoadedData.isNotEmpty()) {
                PvLOG.logDebug(TAG, "【历史记录】刷新失败，返回已有数据: size=${realLoadedData.size}")
                lastIdCallback.invoke(nextPageKey)
                LoadResult.Page(
                    data = realLoadedData,
                    prevKey = null,
                    nextKey = nextPageKey
                )
            } else if (showErrorWhenEmpty) {
                PvLOG.logDebug(TAG, "【历史记录】刷新失败且无已有数据，显示错误页面")
                lastIdCallback.invoke(null)
                LoadResult.Error(throwable = IllegalStateException("Failed to load data"))
            } else {
                PvLOG.logDebug(TAG, "【历史记录】刷新成功但数据为空，显示空页面")
                lastIdCallback.invoke(null)
                LoadResult.Page(emptyList(), null, null)
            }
        } else {
            PvLOG.logDebug(TAG, "【历史记录】加载更多失败")
            // An append failure reports the key it tried, so the caller can retry from that
            // cursor.
            lastIdCallback.invoke(currentKey)
            LoadResult.Error(throwable = IllegalStateException("Failed to load more data"))
        }
    }
}
