/*
 * Handles the result of a fee-template request for a range of episodes by switching on buyStatus.
 * Statuses 1 and 3 either show the template inline for the episode the user just swiped to, or
 * emit a FeeTemplateSuccessEvent. Status 2 announces the unlock, clears the template, swaps in and
 * preloads the returned episode, then re-checks later episodes. Status 5 jumps past the range, and
 * any other status emits a failure event. The private helper finds an episode in the model's list
 * by order and asks the model to check it again, tagging it "unlock_next" once it lies beyond
 * lastOrder.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.text.TextUtils
import app.flowstate.PlayerCache
import app.zenrario.toSrtSubtitle
import app.zenrario.toVideoInfo
import app.zenrario.toEpisodeDetail
import app.unlock.FeeTemplateFailEvent
import app.unlock.FeeTemplateSuccessEvent
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplate
import app.unlock.LordeRexFeeTemplateUI
import app.unlock.UnlockEpisodeSuccess
import com.ss.ttvideoengine.PreloaderURLItem
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.source.DirectUrlSource
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.vod.scene.data.model.toStrategySource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 配置模版后，解锁之后的流程
 */
internal suspend fun unlockLordeRexEpisodeAfterFee(
    feeTemplate: LordeRexFeeTemplate,
    seriesId: String,
    startOrder: Int,
    endOrder: Int,
    model: PvLordeRexPlayerViewModel,
    vodUI: LordeRexEpisodeVodUI,
    from: String,
    saveCacheOrNot: Boolean
) {
    // Per the log texts, 1 means the template was fetched, 3 means the balance is insufficient and
    // 5 means the episodes are already owned.
    when (feeTemplate.buyStatus) {
        1 -> {
            PvLOG.logDebug("PvLordeRexPlayerViewModel", "【短剧】【解锁】【${seriesId}】获取${startOrder}~${endOrder}计费模版成功，${feeTemplate.toString()}")
            //这里需要进行一次特殊判断
            val tmp = FeeTemplateSuccessEvent(vodUI, feeTemplate)
            val curLordeRexEpisodeIndex = model.getSeriesOrder(vodUI.seriesId)
            // The inline path runs only for a user swipe onto the episode the model still
            // considers current; every other case falls through to the emit below.
            if (TextUtils.equals("page_select", from) && curLordeRexEpisodeIndex == vodUI.episodeOrder) {
                // 如果是用户主动划屏选中的才需要这么做，其他时候不需要
                val firstSeries = PlayerCache.seriesList?.firstOrNull()
                // The VIP flag is read on the main dispatcher, and immediate skips a re-dispatch
                // when the caller is already on main.
                val showVipUnlockUI = withContext(Dispatchers.Main.immediate) {
                    model.isVipUnlockEnabled()
                }
                if (!showVipUnlockUI) {
                    firstSeries?.let {
                        // A null autoPopCashier counts as not true and passes, but at least one
                        // display rule must exist.
                        if (it.autoPopCashier != true && it.displayRules != null) {
                            val rule = it.displayRules?.firstOrNull()
                            if (rule != null) {
                                model.setRenewalRetainState(false)
                                model.setUnlocking(false)
                                // When targetTotal is 0, no template is shown, yet the return
                                // below still runs, so no event is emitted either.
                                if (tmp.feeTemplate.targetTotal > 0) {
                                    model.setSeekingEnabled(false)
                                    model.updateFeeTemplate(
                                        LordeRexFeeTemplateUI(
                                            tmp.vodUI,
                                            tmp.feeTemplate
                                        ), "计费模版获取成功"
                                    )
                                }
                                // This returns from the whole function and skips the
                                // downloadTasksFlow emit.
                                return
                            }
                        }
                    }
                }
            }
            // 发送给UI界面刷新配费模版区域
            model.downloadTasksFlow.emit(tmp)
        }

        2 -> {
            // A null episodeInfo gives a null playUrl and leads to the no-URL branch below.
            val playUrl = feeTemplate.episodeInfo?.getPlayUrl()
            PvLOG.logDebug("PvLordeRexPlayerViewModel", "【短剧】【解锁】【${seriesId}】解锁第${startOrder}~${endOrder}集成功，返回的视频地址为：$playUrl")
            // 解锁成功，需要发送给UI中进行刷新
            model.downloadTasksFlow.emit(
                UnlockEpisodeSuccess(vodUI, feeTemplate, from)
            )

            // Moves the series index past the bought range, so buying 3~5 sets it to 6.
            model.setSeriesIndex(seriesId, endOrder + 1)
            //删除模版
            model.updateFeeTemplate(null, "购买成功")

            withContext(Dispatchers.Main) {
                model.markEpisodeUnlocked(vodUI, 0)
            }

            // With no URL, it waits 200 ms and re-checks episode endOrder; because that order
            // equals lastOrder, from is kept.
            if (playUrl.isNullOrEmpty()) {
                delay(200)
                unlockLordeRexEpisodeIfNeed(
                    seriesId, model, endOrder,
                    from, startOrder, endOrder
                )
            } else {
                // 播放地址不为空，处理视频切换逻辑
                delay(150)
                // The !! cannot fail here, because a non-empty playUrl implies episodeInfo was
                // non-null.
                val newVodUI = vodUI.copy(episode = feeTemplate.episodeInfo!!.toEpisodeDetail())

                val source = newVodUI.mediaSource.toStrategySource()
                //预加载
                if (source is DirectUrlSource) {
                    // Queues a preload of the first 700 * 1024 = 716800 bytes, but only for
                    // direct-URL sources.
                    TTVideoEngine.addTask(PreloaderURLItem(source, 700L * 1024))
                }
                model.onVodItemChanged(newVodUI)

                // When the cache is not saved, it clears the pending series id and re-checks
                // episode endOrder after a further 200 ms.
                if (!saveCacheOrNot) {
                    model.setPendingSeriesId("")
                    delay(200)
                    unlockLordeRexEpisodeIfNeed(
                        seriesId, model, endOrder,
                        from, startOrder, endOrder - 1
                    )
                }
            }
            // Both paths reach this step and re-check whatever order the model now reports. For
            // example, 6 after buying 3~5 exceeds lastOrder 5, so that episode is tagged
            // "unlock_next".
            val curEpisodeIndex = model.getSeriesOrder(seriesId)
            unlockLordeRexEpisodeIfNeed(
                seriesId, model, endOrder,
                from, curEpisodeIndex, curEpisodeIndex
            )
        }

        3 -> {
            PvLOG.logDebug("PvLordeRexPlayerViewModel", "【短剧】【解锁】【${seriesId}】获取${startOrder}~${endOrder}计费模版成功，但余额不足，${feeTemplate.toString()}")
            //这里需要进行一次特殊判断
            val tmp = FeeTemplateSuccessEvent(vodUI, feeTemplate)
            val curLordeRexEpisodeIndex = model.getSeriesOrder(vodUI.seriesId)
            // This is the same flow as status 1; only the log text differs.
            if (TextUtils.equals("page_select", from) && curLordeRexEpisodeIndex == vodUI.episodeOrder) {
                // 如果是用户主动划屏选中的才需要这么做，其他时候不需要
                val firstSeries = PlayerCache.seriesList?.firstOrNull()
                val showVipUnlockUI = withContext(Dispatchers.Main.immediate) {
                    model.isVipUnlockEnabled()
                }
                if (!showVipUnlockUI) {
                    firstSeries?.let {
                        if (it.autoPopCashier != true && it.displayRules != null) {
                            val rule = it.displayRules?.firstOrNull()
                            if (rule != null) {
                                model.setRenewalRetainState(false)
                                model.setUnlocking(false)
                                if (tmp.feeTemplate.targetTotal > 0) {
                                    model.setSeekingEnabled(false)
                                    model.updateFeeTemplate(
                                        LordeRexFeeTemplateUI(
                                            tmp.vodUI,
                                            tmp.feeTemplate
                                        ), "计费模版获取成功"
                                    )
                                }
                                return
                            }
                        }
                    }
                }
            }
            // 发送给UI界面刷新配费模版区域
            model.downloadTasksFlow.emit(tmp)
        }

        5 -> {
            PvLOG.logDebug("PvLordeRexPlayerViewModel", "【短剧】【解锁】【${seriesId}】获取${startOrder}~${endOrder}计费模版成功，本来就是用户资产")
            // Nothing is bought here. The series index moves to endOrder + 1, and that episode is
            // checked as "unlock_next" because it exceeds lastOrder.
            model.setSeriesIndex(seriesId, endOrder + 1)
            unlockLordeRexEpisodeIfNeed(
                seriesId, model, endOrder,
                from, endOrder + 1, endOrder + 1,
            )
        }

        else -> {
            // The unknown status is reported through a FeeTemplateFailEvent carrying a Throwable.
            PvLOG.logError("PvLordeRexPlayerViewModel", "【短剧】【解锁】【${seriesId}】获取${startOrder}~${endOrder}计费模版失败")
            model.downloadTasksFlow.emit(
                FeeTemplateFailEvent(
                    vodUI,
                    from,
                    Throwable("计费模版返回的buyStatus不认识")
                )
            )
        }
    }
}

/** 页里有 [seriesId] 第 [startOrder] 集时，再查它是否要解锁；[lastOrder] 之后的集只询价（手点 "click" 只买点的那几集）。 */
private fun unlockLordeRexEpisodeIfNeed(seriesId: String, model: PvLordeRexPlayerViewModel, lastOrder: Int, from: String, startOrder: Int, endOrder: Int) {
    (model.itemAt(model.indexOfEpisode(seriesId, startOrder)) as? LordeRexEpisodeVodUI)?.let { model.unlockLordeRexEpisodeIfNeed(it, if (startOrder > lastOrder) "unlock_next" else from) }
}
