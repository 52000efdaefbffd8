/*
 * Sends the play_time tracking event for one episode. It checks the download provider to mark the
 * resource Offline or Online and builds a JSON payload with the times and position. It hands that
 * payload to the episode's unlock report, then adds source and chain fields and fires the view
 * event.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import app.track.putIfAbsent
import app.track.trackViewEvent
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import download.provider.DownloadProviderHelper
import org.json.JSONObject

/**
 * 埋点：上报「播放停留时长」play_time。
 *
 * @param episodeVod  当前剧集 VOD
 * @param completedEpisodeOrder  与已完成下载任务比对的值（用于判断 Offline/Online）
 * @param view  埋点锚点 View
 * @param stayTime  停留时长（毫秒）
 * @param startTime  本次会话开始时间戳（毫秒）
 * @param endTime  本次会话结束时间戳（毫秒）
 * @param position  播放位置
 * @param model  当前 ViewModel
 */
suspend fun reportPlayTime(
    episodeVod: LordeRexEpisodeVodUI,
    completedEpisodeOrder: Int?,
    view: View,
    stayTime: Long,
    startTime: Long,
    endTime: Long,
    position: String,
    model: PvLordeRexPlayerViewModel,
) {
    // Offline only when a download exists for this series id and episode order, its status is
    // COMPLETED and its progress equals completedEpisodeOrder. A null provider or no matching task
    // gives null, which the == true check turns into false.
    val isDownloadedForCurrentEpisode = DownloadProviderHelper.getDownloadProvider()
        ?.getEpisode(episodeVod.lordeRexId, episodeVod.episodeOrder)
        ?.let { downloadedTask ->
            downloadedTask.status() == PvIDownloadTask.PvStatus.COMPLETED &&
                    downloadedTask.progress == completedEpisodeOrder
        } == true
    // 停留时长
    val extra = JSONObject().apply {
        putIfAbsent("stay_time", stayTime)
        // 开始时间
        putIfAbsent("start_time", startTime)
        // 结束时间
        putIfAbsent("end_time", endTime)
        // 播放资源状态
        putIfAbsent(
            "resource_status",
            if (isDownloadedForCurrentEpisode) "Offline" else "Online"
        )
        // 播放位置
        putIfAbsent("position", position)
    }
    // When this runs, the payload holds only the five fields above; source and chain_id are added
    // later.
    episodeVod.reportUnlock(extra)
    // 渠道和链路id
    val lordeRexOption =
        (model.seriesById[episodeVod.lordeRexId] ?: model.feedConfig)
    // A deep-link open records the fixed source deeplink and the deep-link URI value instead of
    // playSource and playSourceValue.
    if (model.feedConfig.isOpenPlayByDeepLink()) {
        // 来源
        extra.putIfAbsent("play_source", "deeplink")
        // 来源值
        extra.putIfAbsent("source_value", model.feedConfig.openPlayByDeepLinkUriValue)
    } else {
        extra.putIfAbsent("play_source", model.feedConfig.playSource)
        // 来源值
        extra.putIfAbsent("source_value", model.feedConfig.playSourceValue)
    }
    // 链路id
    extra.putIfAbsent("chain_id", lordeRexOption.requestId)
    // chain_id comes from the series entry in seriesById if present, otherwise from feedConfig.
    view.trackViewEvent("play_time", extra, true)
}
