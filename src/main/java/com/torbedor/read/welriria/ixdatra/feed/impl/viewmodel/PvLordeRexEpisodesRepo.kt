/*
 * Episode data source for a short series. It fetches an order range of episodes, unlocks episodes
 * with coins or after a rewarded ad, and reports and claims welfare tasks; PvRemote implements all
 * of this over HTTP. Every PvRemote call goes through request, which sends string parameters to
 * the host path plus an endpoint on the IO dispatcher, fails on HTTP 400 and above, and parses the
 * body into the requested type. fetchSeriesInfo turns a start index and page size into an
 * inclusive end order: index 5 with pageSize 10 asks for orders 5 to 14, and needFallback is
 * passed on as the auto-unlock flag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.net.http.ParsedResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.unlock.LordeRexFeeTemplate
import app.unlock.RetainContent
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeries
import com.google.gson.JsonObject
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Type

/**
 * 短剧分集数据源：分集列表与解锁（计费模版）。
 */
abstract class PvLordeRexEpisodesRepo {

    /** 请求 [startOrder]~[endOrder] 的分集；[autoUnlock] 为 true 时随请求带上自动解锁标记。 */
    abstract suspend fun fetchEpisodes(
        lordeRexId: String,
        startOrder: Int,
        endOrder: Int,
        autoUnlock: Boolean,
    ): PvLordeRex

    /**
     * Forwards to fetchEpisodes with the same arguments.
     */
    suspend fun requestEpisodes(lordeRexId: String, startOrder: Int, endOrder: Int, autoUnlock: Boolean): PvLordeRex =
        fetchEpisodes(lordeRexId, startOrder, endOrder, autoUnlock)

    /** 只取剧信息：从第 [index] 集起取 [pageSize] 集。 */
    suspend fun fetchSeriesInfo(seriesId: String, index: Int, pageSize: Int, needFallback: Boolean): PvLordeRex =
        fetchEpisodes(seriesId, index, index + pageSize - 1, needFallback)

    /**
     * 解锁 [startOrder]~[endOrder]。[buy] 为 false 时只询价（buyStatus 1），为 true 时扣币；
     * 余额不足为 3，已解锁为 2。
     */
    abstract suspend fun unlock(lordeRexId: String, startOrder: Int, endOrder: Int, buy: Boolean): LordeRexFeeTemplate

    /** 看完激励视频后解锁单集。 */
    abstract suspend fun adUnlock(lordeRexId: String, episodeOrder: Int): LordeRexFeeTemplate

    /** 上报一次 [actionType] 福利任务并领取它的奖励；任务未完成或已领过时抛出。 */
    abstract suspend fun claimTask(actionType: String)

    /**
     * Every method here turns its arguments into string form parameters, with booleans sent as "1"
     * or "0".
     */
    class PvRemote : PvLordeRexEpisodesRepo() {

        override suspend fun claimTask(actionType: String) {
            // The calls must run in this order: the report response carries the task_id that the
            // draw call then claims. If the report body has no task_id, reading it throws and no
            // draw is sent.
            val task: JsonObject = request("/welfare/open/task/report", mapOf("action_type" to actionType), JsonObject::class.java)
            request<JsonObject>("/welfare/open/task/draw", mapOf("task_id" to task.get("task_id").asString), JsonObject::class.java)
        }

        override suspend fun fetchEpisodes(
            lordeRexId: String,
            startOrder: Int,
            endOrder: Int,
            autoUnlock: Boolean,
        ): PvLordeRex {
            val body: ZenraRioLocalIxdaTra = request(
                "/shorts/open/short_play/episode_list",
                mapOf(
                    "short_play_id" to lordeRexId,
                    "start_order" to startOrder.toString(),
                    "end_order" to endOrder.toString(),
                    "auto_unlock" to if (autoUnlock) "1" else "0",
                ),
                ZenraRioLocalIxdaTra::class.java
            )
            // The parsed list body is converted with toSeries, with "player" passed as its
            // argument.
            return body.toSeries("player")
        }

        override suspend fun unlock(lordeRexId: String, startOrder: Int, endOrder: Int, buy: Boolean): LordeRexFeeTemplate =
            request(
                "/shorts/open/short_play/unlock",
                mapOf(
                    "short_play_id" to lordeRexId,
                    "start_order" to startOrder.toString(),
                    "end_order" to endOrder.toString(),
                    "buy" to if (buy) "1" else "0",
                ),
                LordeRexFeeTemplate::class.java
            )

        // Ad unlock takes a single episode order, not a range.
        override suspend fun adUnlock(lordeRexId: String, episodeOrder: Int): LordeRexFeeTemplate =
            request(
                "/shorts/open/short_play/ad_unlock",
                mapOf("short_play_id" to lordeRexId, "episode_order" to episodeOrder.toString()),
                LordeRexFeeTemplate::class.java
            )

        /**
         * 退出播放器挽留位：为 [lordeRexId] 推荐的剧（排除 [excludeLordeRexIds]），最多 [limit] 部；
         * [playTime] 为退出时的播放时长。
         */
        suspend fun requestRetainPositions(
            lordeRexId: String,
            excludeLordeRexIds: String,
            isRetainRequestByPlayer: Boolean,
            limit: Int,
            playTime: Long = 0L,
        ): RetainContent? = request(
            "/shorts/open/marketing/pos_list",
            mapOf(
                "op_type" to "player_retain",
                "short_play_id" to lordeRexId,
                "exclude_short_play_ids" to excludeLordeRexIds,
                "request_by_player" to if (isRetainRequestByPlayer) "1" else "0",
                "limit" to limit.toString(),
                "play_time" to playTime.toString(),
            ),
            RetainContent::class.java
        )

        // Runs on Dispatchers.IO, so callers may start it from the main thread; withContext hands
        // the result back on the caller's own dispatcher.
        private suspend fun <T : Any> request(path: String, params: Map<String, String>, type: Type): T =
            withContext(Dispatchers.IO) {
                val url = getHttp().getHostPath() + path
                val response = getFetcher().fetch {
                    setUrl(url)
                    setParams(params)
                }
                // Codes of 400 and above become a PvHttpResponseException carrying the code,
                // before any parsing. Lower codes go on to parsing.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == ${response.code}")
                }
                // The body string is parsed as the requested type, the raw response is attached,
                // and the parsed body is returned through getBodyOrThrow.
                ParsedResponse<T>(response.body.string, type)
                    .apply { this.response = response }
                    .getBodyOrThrow()
            }
    }
}
