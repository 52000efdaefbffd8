/*
 * Handles episode events as they are emitted. An unlock success may schedule immersive mode and
 * shows a toast for taps. A fee template result for the visible page pauses playback, opens a
 * recharge or unlock dialog, and then stores the template on the view model. A fee template
 * failure starts a retry on the main dispatcher, and other events are ignored. The decisions read
 * and write view-model state such as isSeekingEnabled, feeTemplate and isUnlockPending(), and
 * compare the event's episode with pagerState.currentPage.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.lifecycle.LifecycleOwner
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import app.ToastUtil
import app.InstallSourceUtil
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.flowstate.ImmerseState
import app.track.viewTrack
import app.track.firstPageTrack as findFirstPageTrack
import app.track.trackWithFlags as track
import app.libbase.SoldaTiaUtils.isOwnerResumed
import analytics.PvLordeRexFeeZero as FeeZeroTrace
import app.unlock.EpisodesEvent
import app.unlock.FeeTemplateFailEvent
import app.unlock.FeeTemplateSuccessEvent
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplateUI
import app.unlock.UnlockEpisodeSuccess

/**
 * 播放器场景事件收集器，处理解锁成功、计费模版展示等事件。
 */
@Suppress("CognitiveComplexMethod")
internal class LordeRexPlayerSceneCollector(
    private val immerse: ImmerseState,
    private val model: PvLordeRexPlayerViewModel,
    private val pagerState: PagerState,
    private val context: Context?,
    private val pip: PipController,
    private val view: View,
    private val scope: CoroutineScope,
    private val owner: LifecycleOwner,
) : FlowCollector<EpisodesEvent> {
    override suspend fun emit(value: EpisodesEvent) {
        when (value) {
            is UnlockEpisodeSuccess -> {
                // 非沉浸模式时，计划进入沉浸模式
                if (!immerse.isImmerse && immerse.enterTime == Long.MAX_VALUE) {
                    immerse.scheduleEnterImmerse()
                }
                // 手点解锁成功后显示 Toast，区分单集/批量解锁
                if (value.scene == "click") {
                    val startOrder = value.feeTemplate.startOrder
                    val endOrder = value.feeTemplate.endOrder
                    // Equal orders mean a single episode: orders 5 and 5 give the plain unlocked
                    // text, while 5 and 8 format the batch text with 5 and 8.
                    val toastText = if (startOrder == endOrder) {
                        LocalizedStrings.getString(StringRes2.unlocked)
                    } else {
                        LocalizedStrings.formatString(StringRes2.unlockedBatch, startOrder, endOrder)
                    }
                    ToastUtil.showText(toastText)
                }
            }

            is FeeTemplateSuccessEvent -> {
                // Drops the result when the episode menu window is visible or the event's episode
                // is not on the current page; returning here also skips the template update at the
                // end of this branch.
                if (model.isWindowVisible || !model.isPageEpisode(pagerState.currentPage, value.vodUI)) {
                    PvLOG.logWarn(
                        "eva_player",
                        "【${VolcScene.mapScene(1)}】【短剧】【解锁】忽略第【${value.vodUI.episodeOrder}】集的计费模版，" +
                            "因为选集菜单是否展示中：${model.isWindowVisible} " +
                            "当时集是否是计费剧集：${model.isPageEpisode(pagerState.currentPage, value.vodUI)}"
                    )
                    return
                }
                // Runs only when this episode is the unlock target, its unlockType is 1,
                // targetTotal is above 0 and context is a PvActivityBase, which lets context be
                // passed to the dialog.
                if (model.isUnlockTarget(value.vodUI) && value.vodUI.episode.unlockType == 1 &&
                    value.feeTemplate.let { it.targetTotal > 0 } && context is PvActivityBase
                ) {
                    model.isSeekingEnabled = false
                    model.feeTemplate?.setVisible(false)
                    model.pausePlayback()
                    // Seeking is already off, the old template hidden and playback paused before
                    // this check, so a pending unlock leaves the player in that state and returns
                    // without a dialog.
                    if (model.isUnlockPending()) return
                    // 处于画中画模式时，退出画中画后再弹出收银台
                    if (pip.isInPipMode) {
                        PvLOG.logDebug("eva_player", "【pip】已下载目标集，退出画中画后弹出收银台")
                        model.showPaywall(true)
                        return
                    }

                    showRechargeDialog(
                        context,
                        model,
                        value.vodUI,
                        "play_unlock_subscribe",
                        view,
                        scope,
                    ) { unlocked ->
                        if (unlocked) {
                            model.updateFeeTemplate(null, "已下载目标集订阅收银台支付成功关闭")
                        } else {
                            model.updateFeeTemplate(
                                LordeRexFeeTemplateUI(
                                    value.vodUI,
                                    value.feeTemplate,
                                ),
                                "已下载目标集订阅收银台未支付关闭",
                            )
                        }
                        model.markDismissed()
                        view.viewTrack?.findFirstPageTrack()?.track("__event_page_on_resume", null)
                        // FeeTemplateSuccessEvent 分支已通过 is FeeTemplateSuccessEvent 智能转换
                        val successEvent = value
                        model.reportShowVodItem(view, successEvent.vodUI) {
                            // The item is reported with a condition that holds while the owner is
                            // resumed or picture-in-picture is active.
                            isOwnerResumed(owner) || pip.isInPipMode
                        }
                    }
                    // Because of this return, the targetTotal update at the bottom never runs on
                    // this path; the dialog callback sets the template instead.
                    return
                }

                // Reached by any event that failed the condition above; it handles templates whose
                // target is not reached.
                if (!value.feeTemplate.isTargetReached && context is PvActivityBase) {
                    // With VIP unlock disabled the paywall is always requested; with it enabled,
                    // only when feeTemplate2 exists and belongs to an episode other than the
                    // current page.
                    if (!model.isVipUnlockEnabled) {
                        model.requestPaywall(true)
                    } else {
                        val activeTemplate = model.feeTemplate2
                        if (activeTemplate != null &&
                            !model.isPageEpisode(pagerState.currentPage, activeTemplate.vodUI)
                        ) {
                            model.requestPaywall(true)
                        }
                    }
                    if (!model.isUnlockPending()) {
                        // 处于画中画模式时，退出画中画后再弹出收银台
                        if (pip.isInPipMode) {
                            PvLOG.logDebug("eva_player", "【pip】处于画中画模式，退出后，会需要弹出收银台")
                            model.showPaywall(true)
                        } else {
                            // -1 when the content is not a LordeRexEpisodeVodUI or has no id.
                            // No page index equals -1, so paywall_show is then never reported.
                            val unlockCount = model.currentContent.let {
                                val lordeRexId = (it as? LordeRexEpisodeVodUI)?.lordeRexId
                                if (lordeRexId != null) {
                                    model.getUnlockCount(lordeRexId)
                                } else {
                                    -1
                                }
                            }
                            PvLOG.logDebug("idrama_ad_proxy", "LordeRexPlayerScene: select page index: ${pagerState.currentPage}"
                                + " -- first unlock pageIndex: $unlockCount")
                            // Example: if getUnlockCount returns 3 and the pager is on page 3,
                            // paywall_show is reported for this event; on page 2 nothing is
                            // reported.
                            if (pagerState.currentPage == unlockCount) {
                                model.reportPaywallShow("paywall_show")
                            }
                            showUnlockDialog(context, value.vodUI, value.feeTemplate, model, pagerState, view, scope) {
                                model.markDismissed()
                                view.viewTrack?.findFirstPageTrack()?.track("__event_page_on_resume", null)
                                // FeeTemplateSuccessEvent 分支已通过 is FeeTemplateSuccessEvent 智能转换
                                val successEvent = value
                                model.reportShowVodItem(view, successEvent.vodUI) {
                                    isOwnerResumed(owner) || pip.isInPipMode
                                }
                            }
                            // 当前 videoView 的数据源就是该集的 MediaSource 且处于暂停时，恢复播放
                            val pausedSession = model.feeTemplate?.controller
                            // Playback restarts only if the view model's template has a
                            // controller, that controller's video view holds this episode's media
                            // source, and its player is paused; a null at any step leaves playback
                            // as it is.
                            if (pausedSession != null) {
                                val videoView = pausedSession.videoView()
                                if (videoView?.dataSource == value.vodUI.mediaSource) {
                                    val player = pausedSession.player()
                                    if (player?.isPaused == true) {
                                        pausedSession.startPlayback()
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached after the target-not-reached branch, or when the condition for the
                // recharge path failed. A positive targetTotal turns seeking off and stores this
                // template with its episode.
                if (value.feeTemplate.let { it.targetTotal > 0 }) {
                    model.isSeekingEnabled = false
                    model.updateFeeTemplate(LordeRexFeeTemplateUI(value.vodUI, value.feeTemplate), reason = "计费模版获取成功")
                } else {
                    // For a targetTotal of 0 or less, unlockType 1 does nothing. Any other type
                    // shows the toast only once the install source is resolved, then lets the view
                    // model handle the fee-free episode and reports a zero-fee trace with id,
                    // order and unlockType.
                    if (value.vodUI.episode.unlockType != 1) {
                        if (InstallSourceUtil.sourceResolved) {
                            ToastUtil.showString("计费模版返回价格是0，但需要解锁")
                        }
                        model.handleFeeNotRequired("计费模版返回不需要计费", value.vodUI.lordeRexId, value.vodUI.episodeOrder)
                        FeeZeroTrace(
                            value.vodUI.lordeRexId,
                            value.vodUI.episodeOrder,
                            value.vodUI.episode.unlockType,
                        ).report()
                    }
                }
            }

            is FeeTemplateFailEvent -> {
                // The retry runs in its own coroutine on the main dispatcher, so emit returns
                // without waiting for it.
                scope.launch(Dispatchers.Main) {
                    retryFeeTemplate(model, pagerState, value)
                }
            }

            else -> {}
        }
    }
}
