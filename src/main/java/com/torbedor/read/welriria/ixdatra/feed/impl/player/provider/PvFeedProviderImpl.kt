/*
 * Holds the player module's process-wide state. It keeps the last played episode order per series
 * and publishes each change on a shared flow. It also holds the current playback position on a
 * state flow, the last open options, a start record and the last download speed. setOptions stores
 * the options, records a positive episode order and opens the episode player from the application
 * context.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.provider

import android.content.Context
import app.AppLaunchInfo
import app.request.LordeRexOption
import app.request.PlayerRecord
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvDownloadManagerActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 播放模块的状态：各剧播放到的集、播放位置、最近的打开参数与起播记录、下载测速。
 */
object PvFeedProviderImpl {

    /** 各剧最近播放的集序，按剧 id。 */
    private val playingOrders = mutableMapOf<String, Int>()

    /**
     * With no replay and 16 extra buffer slots, tryEmit fails once collectors lag by 16 values,
     * and that update is lost to them while the map still holds it.
     */
    private val seriesFlow = MutableSharedFlow<Pair<String, Int>>(extraBufferCapacity = 16)

    private val positionFlow = MutableStateFlow(0L)

    private var options: LordeRexOption? = null

    private var record: PlayerRecord? = null

    /** 最近一次下载测速（字节/秒）。 */
    var speed: Float = 0f
        private set

    private val repo = PvLordeRexEpisodesRepo.PvRemote()

    /** 个人页的下载入口：以宿主上下文打开下载管理页。 */
    fun init(context: Context) {
        // No state in this object is set up here.
        PvDownloadManagerActivity.start(context)
    }

    fun setOptions(options: LordeRexOption) {
        this.options = options
        // An order of 0 or below is not recorded, so getPlayingOrder keeps its earlier value.
        if (options.episodeOrder > 0) updatePlayingOrder(options.lordeRexId, options.episodeOrder)
        // 分类、搜索、预告、挽留弹窗等入口都以打开参数打开该剧的播放页
        AppLaunchInfo.application?.let { PvLordeRexEpisodesComposeActivity.start(it, options) }
    }

    /** 记录某剧播放到第 [order] 集，并通知订阅者。 */
    fun updatePlayingOrder(lordeRexId: String, order: Int) {
        playingOrders[lordeRexId] = order
        seriesFlow.tryEmit(lordeRexId to order)
    }

    /** 没播过的剧为 0。 */
    fun getPlayingOrder(lordeRexId: String): Int = playingOrders[lordeRexId] ?: 0

    /**
     * Null rather than 0 for a series never played.
     */
    fun getSeriesProgress(lordeRexId: String): Pair<String, Int>? = playingOrders[lordeRexId]?.let { lordeRexId to it }

    /**
     * The mutable flow itself is returned, so callers can emit as well as collect.
     */
    fun getSeriesFlow(): MutableSharedFlow<Pair<String, Int>> = seriesFlow

    fun getPositionFlow(): StateFlow<Long> = positionFlow

    fun updatePosition(position: Long) {
        positionFlow.value = position
    }

    /** 每起播一集记一次。 */
    fun recordPlayedEpisode(lordeRexId: String, episodeId: String) {
        val last = record ?: PlayerRecord()
        // The timestamp is epoch milliseconds as a string, and the series and episode ids are not
        // stored; only the count rises, for example from 2 to 3.
        record = last.copy(timestamp = System.currentTimeMillis().toString(), startCount = last.startCount + 1)
    }

    fun getPlayerState(): PlayerRecord? = record

    fun stop() {
        // Only the position is reset; orders, options, the record and the speed are kept.
        positionFlow.value = 0L
    }

    /**
     * Any exception from the fetch comes back as a failed Result instead of being thrown.
     */
    suspend fun loadSeriesRange(lordeRexId: String, startOrder: Int, endOrder: Int): Result<PvLordeRex?> =
        runCatching { repo.fetchEpisodes(lordeRexId, startOrder, endOrder, false) }

    fun updateSpeed(speed: Float) {
        this.speed = speed
    }
}
