/*
 * Loads a recommendation feed page by page from the "/shorts/open/for_you" endpoint, carrying a
 * cursor between loads, and shows each series as its first episode. fetchPage builds its request
 * through FetchWithUrl and stores the returned cursor in feedId for the next non-refresh load.
 * dealInteractionResult and syncProgressIfNeed change or replace items in dataSource, then emit
 * (index, payload) pairs on interactionFlow so the UI can redraw those positions.
 * syncProgressIfNeed only acts after selectedEpisode in the companion has been set.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.zenrario.ZenraRioContentStore
import app.zenrario.toSeriesList
import app.net.http.ParsedResponse
import app.net.http.HttpRequestBuilder
import app.net.http.getFetcher
import app.net.http.getHttp
import app.net.http.attachResponse
import app.request.IxdaTraIntent.PvCollect
import app.request.IxdaTraIntent.IntentResult
import app.request.IxdaTraIntent.PvLikeEpisode
import app.request.IxdaTraIntent.PvUncollect
import app.request.IxdaTraIntent.PvUnlikeEpisode
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import app.identity2.Identifiable
import app.unlock.PageData
import app.unlock.LordeRexEpisodeVodUI

/**
 * 短剧推荐页 ViewModel
 */
class PvLordeRexRecViewModel : PvAbsLordeRexFeedViewModel() {

    /**
     * Companion fields are shared by every instance of this view model; syncProgressIfNeed does
     * nothing while selectedEpisode is null.
     */
    companion object {
        var selectedSeriesId: Long = 0

        var selectedEpisode: LordeRexEpisodeVodUI? = null
    }

    /** 推荐流 ID，用于分页加载的 cursor */
    private var feedId: String = ""

    /** 跨页交互结果流 (index, result) */
    val interactionFlow: SharedFlow<Pair<Int, Any?>> get() = mutableInteractionFlow
    /**
     * With no replay or buffer, emit suspends until collectors take the value, and a value emitted
     * while nothing collects is lost.
     */
    private val mutableInteractionFlow = MutableSharedFlow<Pair<Int, Any?>>()

    override val tag: String
        get() = "LordeRexRec"

    /**
     * 处理 IntentResult，做跨页状态派发
     */
    suspend fun dealInteractionResult(result: IntentResult) {
        // Each branch compares the result with the item's current state, so the list ends in the
        // right state whether or not it was toggled before the request finished.
        val intent = result.intent
        val success = result.success

        // 收藏：结果与该剧当前收藏状态不一致时切换并通知
        if (intent is PvCollect) {
            // Example: a collect that succeeded (true) on an item still showing false toggles it
            // to true and emits. A collect that failed (false) on an item already showing true
            // toggles it back.
            forEachLordeRexEpisodeVodUI { index, episodeVodUI ->
                if (intent.lordeRexId == episodeVodUI.lordeRex.seriesId) {
                    if (success != episodeVodUI.lordeRex.collectStatus.status) {
                        episodeVodUI.lordeRex.collectStatus.toggle()
                        mutableInteractionFlow.emit(index to result)
                    }
                }
            }
        }

        // 取消收藏：结果与该剧当前收藏状态一致时切换并通知
        if (intent is PvUncollect) {
            // Reverse of collect: an uncollect that succeeded (true) on an item still collected
            // (true) toggles it off. A failed uncollect (false) on an item showing false toggles
            // it back on.
            forEachLordeRexEpisodeVodUI { index, episodeVodUI ->
                if (intent.lordeRexId == episodeVodUI.lordeRex.seriesId) {
                    if (success == episodeVodUI.lordeRex.collectStatus.status) {
                        episodeVodUI.lordeRex.collectStatus.toggle()
                        mutableInteractionFlow.emit(index to result)
                    }
                }
            }
        }

        // 点赞：结果与该集当前点赞状态不一致时切换并通知
        if (intent is PvLikeEpisode) {
            // Likes must match both the series id and the episode id. Every list entry for that
            // series and episode is updated.
            forEachLordeRexEpisodeVodUI { index, episodeVodUI ->
                if (intent.lordeRexId == episodeVodUI.lordeRex.seriesId &&
                    intent.episodeId == episodeVodUI.episode.episodeId) {
                    if (success != episodeVodUI.episode.likeStatus.status) {
                        episodeVodUI.episode.likeStatus.toggle()
                        mutableInteractionFlow.emit(index to result)
                    }
                }
            }
        }

        // 取消点赞：结果与该集当前点赞状态一致时切换并通知
        if (intent is PvUnlikeEpisode) {
            forEachLordeRexEpisodeVodUI { index, episodeVodUI ->
                if (intent.lordeRexId == episodeVodUI.lordeRex.seriesId &&
                    intent.episodeId == episodeVodUI.episode.episodeId) {
                    if (success == episodeVodUI.episode.likeStatus.status) {
                        episodeVodUI.episode.likeStatus.toggle()
                        mutableInteractionFlow.emit(index to result)
                    }
                }
            }
        }
    }

    /**
     * Indices count every item in dataSource, including other item types, so emitted indices match
     * list positions. A null list does nothing.
     */
    private suspend fun forEachLordeRexEpisodeVodUI(block: suspend (Int, LordeRexEpisodeVodUI) -> Unit) {
        val list = dataSource.value ?: return
        list.forEachIndexed { index, item ->
            if (item is LordeRexEpisodeVodUI) {
                block(index, item)
            }
        }
    }

    /**
     * 推荐页 feed 参数：刷新时传空，否则传上次返回的 feed
     */
    private fun buildFeedParams(isRefresh: Boolean, model: PvLordeRexRecViewModel, builder: HttpRequestBuilder) {
        // An empty cursor makes the server start over from the top.
        val feed = if (isRefresh) "" else model.feedId
        builder.setParams(mutableMapOf("feed" to feed))
    }

    override suspend fun fetchPage(isRefresh: Boolean): PageData<List<Identifiable>> {
        val url = getHttp().getHostPath() + "/shorts/open/for_you"
        val response = getFetcher().fetch(
            FetchWithUrl(url, { builder -> buildFeedParams(isRefresh, this, builder) })
        )

        // 校验 HTTP 状态码并读取响应体
        val json: String = withContext(Dispatchers.IO) {
            // The status check and body read run on the IO dispatcher, and each thrown exception
            // carries the response.
            if (response.code >= 400) {
                throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
            }
            // A null body string is reported as a parse error.
            response.body.string ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse \u89e3\u6790\u7ed3\u679c\u4e3anull").attachResponse(response)
        }
        val parser = ParsedResponse<ZenraRioContentStore>(json, ZenraRioContentStore::class.java)
        parser.attachResponse(response)
        val api = parser.getBodyOrThrow()

        // 保存 feedId 用于下次分页
        feedId = api.feed ?: ""

        // 封装为 LordeRexEpisodeVodUI，只保留第一集
        val items = api.toSeriesList("for you").mapNotNull { series ->
            series.episodes.firstOrNull()?.let { episode ->
                LordeRexEpisodeVodUI(series, episode)
            }
        }

        // An empty page reports no more data and ends paging.
        return PageData(items, items.isNotEmpty())
    }

    /**
     * 同步播放进度到数据源
     */
    fun syncProgressIfNeed(currentItem: Int?) {
        val episode = selectedEpisode ?: return
        var hasChanged = false
        val list = dataSource.value ?: return
        // Every item of the same series as selectedEpisode is replaced with a copy of it.
        // hasChanged is true only if the item at currentItem has the same series and episode
        // order.
        val newList = list.mapIndexed { index, item ->
            if (item is LordeRexEpisodeVodUI) {
                if (currentItem == index) {
                    hasChanged =
                        episode.lordeRexId == item.lordeRexId && episode.episodeOrder == item.episodeOrder
                }
                if (episode.lordeRexId == item.lordeRexId) {
                    return@mapIndexed episode.copy()
                }
            }
            item
        }
        // The new list is posted even when nothing was replaced.
        postData(newList)
        if (hasChanged) {
            // A null payload marks a progress sync, as opposed to an IntentResult. A null
            // currentItem never emits.
            viewModelScope.launch(Dispatchers.Main) {
                currentItem?.let {
                    mutableInteractionFlow.emit(it to null)
                }
            }
        }
    }

    /**
     * 封装URL
     */
    private class FetchWithUrl(
        private val url: String,
        private val block: (HttpRequestBuilder) -> Unit,
    ) : (HttpRequestBuilder) -> Unit {
        /**
         * Sets the URL first, then applies the wrapped block, which adds the feed parameter.
         */
        override fun invoke(builder: HttpRequestBuilder) {
            builder.setUrl(url)
            block(builder)
        }
    }

}
