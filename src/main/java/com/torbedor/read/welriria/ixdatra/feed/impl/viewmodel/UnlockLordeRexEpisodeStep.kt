/*
 * Acts on a fee template for an episode range according to its buyStatus: codes 1 and 3 emit a fee
 * event, code 5 keeps unlocking, and unknown codes emit a failure. Only code 2 goes further: it
 * advances firstUnlockOrder, then retries if no URL came back, or stores a playable copy, preloads
 * it and signals a URL update, and, unless finish is set, unlocks again two seconds later.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import com.ss.ttvideoengine.PreloaderURLItem
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.source.DirectUrlSource
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.vod.scene.data.model.toStrategySource
import app.unlock.FeeTemplateFailEvent
import app.unlock.FeeTemplateSuccessEvent
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplate
import app.unlock.UnlockEpisodeSuccess
import kotlinx.coroutines.delay
import kotlin.math.max

suspend fun PvLordeRexEpisodesViewModel.unlockLordeRexEpisodeStep(
    template: LordeRexFeeTemplate,
    startOrder: Int,
    endOrder: Int,
    vodUI: LordeRexEpisodeVodUI,
    scene: String,
    finish: Boolean,
) {
    val playUrl: String?
    when (template.buyStatus) {
        // Raises firstUnlockOrder to endOrder itself, not to endOrder + 1 as code 2 does, then
        // asks to unlock the same range.
        5 -> {
            updateFirstUnlockOrder(max(firstUnlockOrder, endOrder))
            unlockLordeRexEpisodeIfNeed(
                seriesId = vodUI.lordeRex.seriesId,
                startOrder = startOrder,
                endOrder = endOrder,
            )
            return
        }

        1 -> {
            PvLOG.logDebug("PvLordeRexEpisodesViewModel", "【短剧】【解锁】获取${startOrder}~${endOrder}计费模版成功，$template")
            episodesEvents.emit(FeeTemplateSuccessEvent(vodUI, template))
            return
        }

        3 -> {
            PvLOG.logDebug("PvLordeRexEpisodesViewModel", "【短剧】【解锁】获取${startOrder}~${endOrder}计费模版成功，但余额不足，$template")
            episodesEvents.emit(FeeTemplateSuccessEvent(vodUI, template))
            return
        }

        2 -> {
            playUrl = template.episodeInfo?.getPlayUrl().also {
                PvLOG.logDebug(
                    "PvLordeRexEpisodesViewModel", "【短剧】【解锁】解锁第${startOrder}~${endOrder}集成功，返回的视频地址为：$it"
                )
            }
            episodesEvents.emit(
                UnlockEpisodeSuccess(vodUI, template, scene)
            )
        }

        else -> {
            PvLOG.logError(
                "PvLordeRexEpisodesViewModel",
                "【短剧】【解锁】获取${startOrder}~${endOrder}计费模版失败"
            )
            episodesEvents.emit(
                FeeTemplateFailEvent(
                    vodUI,
                    scene,
                    Throwable("计费模版返回的buyStatus不认识")
                )
            )
            return
        }
    }


    // For example, firstUnlockOrder 3 and endOrder 5 give 6.
    updateFirstUnlockOrder(max(endOrder + 1, firstUnlockOrder))
    // A success with no URL asks to unlock the same range again instead of marking anything
    // playable.
    if (playUrl.isNullOrEmpty()) {
        unlockLordeRexEpisodeIfNeed(
            vodUI.lordeRex.seriesId, startOrder, endOrder
        )
        return
    }
    val targetVodUI = vodUI.copy(episode = vodUI.episode.copy(playUrl = playUrl, canPlay = true))

    // Preload the beginning of the unlocked episode
    (targetVodUI.mediaSource.toStrategySource() as? DirectUrlSource)?.let {
        // Preloads 700 * 1024 = 716800 bytes, only when the source resolves to a direct URL.
        TTVideoEngine.addTask(PreloaderURLItem(it, 700 * 1024L))
    }

    addVodUI(targetVodUI)
    // Listeners receive the episode order paired with the updateUrl tag.
    interactionFlow.emit(
        targetVodUI.episodeOrder to "updateUrl"
    )
    if (finish) return

    // After two seconds, unlocks again with the range shortened by one, so 3..5 becomes 3..4.
    delay(2000)
    unlockLordeRexEpisodeIfNeed(vodUI.lordeRex.seriesId, startOrder, endOrder - 1)
}
