/*
 * Reacts to each page value emitted for the player pager, reporting it as shown while visible. An
 * episode value is sorted into one of three cases: the locked target episode (unlock, or scroll
 * back, then stop), a locked episode past the paid point (scroll back), or an ordinary page
 * (unlock if needed). All but the target case then update retry, membership and tip state and
 * prepare playback. Recommendation pages and other pages switch PiP and immersion instead.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.ToastUtil
import app.flowstate.ImmerseState
import app.libbase.SoldaTiaUtils
import app.theme.StringRes2
import app.unlock.RecommendVodUI
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 短剧播放页面集数收集器
 *
 * 监听短剧播放页面信息的变化，跟踪当前播放剧集、
 * 集数先决条件(计费/解锁状态)、滚动回可播剧集、
 * 曝光上报、播放控制等事件
 */
internal class LordeRexPageCollector(
    private val owner: LifecycleOwner,
    private val pip: PipController,
    private val model: PvLordeRexPlayerViewModel,
    private val view: View,
    private val episodeIndex: Int,
    private val context: Context,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val immerse: ImmerseState,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {

        // Exposure is reported only while the owner is resumed or in PiP, and isActiveOrPlaying is
        // passed so the model can apply the same check again.
        if (SoldaTiaUtils.isOwnerResumed(owner) || pip.isInPipMode){
            model.reportShowVodItem(view, value, ::isActiveOrPlaying)
        }

        if (value is LordeRexEpisodeVodUI) {
            val vod = value

            val totalCount = model.getSeriesOrder(vod.lordeRexId)
            // The target case needs no pending reward, an unplayable vod, and episodeIndex at or
            // past the series order. The vod must also be the initial episodeIndex, or
            // episodeIndex must exceed targetEpisodeCount, in which case any vod qualifies.
            // Example: episodeIndex 10, totalCount 8, episodeOrder 10, canPlay false and no
            // pending reward gives true.
            val isTargetEpisode = !model.isRewardPending() &&
                    (vod.episodeOrder == episodeIndex || episodeIndex > vod.lordeRex.targetEpisodeCount) &&
                    !vod.episode.canPlay &&
                    episodeIndex >= totalCount
            if (isTargetEpisode) {
                val canPlay = model.checkEpisodeUnlock(vod)
                if (canPlay) {
                    // Setting reward pending before unlocking makes later emissions skip this
                    // target case.
                    model.setRewardPending(true)
                    model.setRetryCount(vod.episodeOrder)
                    model.setSlideUnlockEnabled(
                        false,
                        "进入未解锁已下载目标集",
                    )
                    model.setCompleted(false)
                    // When offline, the fee template is hidden and paused instead of unlocking.
                    if (SoldaTiaUtils.isNetworkAvailable(context)) {
                        model.unlockLordeRexEpisodeIfNeed(vod, "page_select")
                    } else {
                        model.feeTemplate?.setVisible(false)
                        model.feeTemplate?.controller?.pausePlayback()
                        ToastUtil.showStringRes(StringRes2.network_error)
                    }
                } else {
                    // If the unlock check fails, the pager scrolls to the previous episode and
                    // marks reward pending so this case does not repeat.
                    val pre = model.getPreviousEpisodeOrder(vod.lordeRexId)
                    pagerState.scrollToEpisode(
                        "初始剧集未解锁",
                        pre,
                    )
                    model.setRewardPending(true)
                }
                // The target case skips all the per-episode setup below; the other two cases fall
                // through to it.
                return
            } else if (!vod.episode.canPlay && vod.episodeOrder > totalCount && !model.shouldUnlock()) {

                // A locked episode beyond totalCount, when shouldUnlock is false, scrolls to the
                // getUnlockCount position but still runs the setup below.
                val lastCanPlayIndex = model.getUnlockCount(vod.lordeRexId)
                pagerState.scrollToEpisode(
                    "当前剧集大于计费点",
                    lastCanPlayIndex,
                )
            } else {
                model.unlockLordeRexEpisodeIfNeed(vod, "page_select")
            }

            if  (!model.isCacheReady()  && vod.episode.canPlay) {
                model.setRenewalRetainState(true)
            }

            val currentEp = model.currentEpisode
            // Re-selecting the current episode leaves the retry count alone. Otherwise the count
            // is set only when this vod's index is the settled page, so pages passed mid-scroll
            // are ignored.
            if (currentEp == vod.episodeOrder) {
                // 重复选中不刷新
            } else if (model.indexOfEpisode(vod.lordeRexId, vod.episodeOrder) == pagerState.settledPage) {
                model.setRetryCount(vod.episodeOrder)
            }

            model.setSlideUnlockEnabled(
                vod.episode.canPlay,
                "当前剧集切换",
            )
            model.setCompleted(false)
            // With playMode 2 and downloadCount 1: in PiP only a loading flag is set, and in a
            // PiP-capable activity the pause runs in a new coroutine. In every other case a play
            // error is reported and the expired state is set to 0.
            if (model.playMode == 2 && model.downloadCount == 1) {
                if (context is FragmentActivity && model.isPipSupported()) {
                    if (pip.isInPipMode) {
                        model.setLoadingFlag(true)
                        PvLOG.logDebug("eva_player", "【pip】画中画模式下，会员到期，暂停播放")
                    } else {
                        scope.launch {
                            PvLordeRexPlayerViewModel.pauseOnMembershipExpired(
                                context,
                                model,
                                vod,
                                pagerState,
                                scope,
                                view,
                            )
                        }
                    }
                } else {
                    model.handlePlayError(
                        "会员到期",
                        vod.lordeRexId,
                        vod.episodeOrder,
                    )
                    model.setVipExpiredState(0)
                }
            } else if (vod.episodeOrder != episodeIndex) {
                // This branch runs only when the vod is not the initial episodeIndex. The tip and
                // the notice launch as separate coroutines, so neither waits for the other.
                if (context is FragmentActivity) {
                    scope.launch {
                        PvLordeRexPlayerViewModel.showEpisodeChangeTip(
                            context,
                            model,
                            vod,
                            view,
                        )
                    }
                }
                if (context is FragmentActivity) {
                    scope.launch {
                        PvLordeRexPlayerViewModel.showEpisodeChangeNotice(
                            context,
                            model,
                            vod,
                            view,
                        )
                    }
                }
            }

            model.checkVipUnlockReward()
            model.prepareEpisode(vod)
            model.setUserPaused(false)
            // Null subtitles become an empty list.
            model.subtitles = vod.mediaSource.subtitles ?: emptyList()
            model.tracks = vod.tracks
            // Reaching the playable episode numbered targetEpisodeCount requests the end-of-series
            // recommendation.
            if (vod.episodeOrder == vod.lordeRex.targetEpisodeCount && vod.episode.canPlay) {
                model.requestPlayEndRecommend(vod.lordeRex)
            }
        } else if (value is RecommendVodUI) {
            pip.updatePipAllowed(false, "进入剧末推荐")
            if (!immerse.isImmerse) immerse.enterImmerse()
            model.setSlideUnlockEnabled(false, "进入剧末推荐")
        } else {
            // Any other page type turns PiP off and cancels immersion only if it is active.
            pip.updatePipAllowed(false, "进入其他页面")
            if (immerse.isImmerse) {
                immerse.cancelEnterImmerse()
            }
        }
    }

    /**
     * This is the same visibility check as at the top of emit, supplied to reportShowVodItem as a
     * callback.
     */
    private fun isActiveOrPlaying(): Boolean = SoldaTiaUtils.isOwnerResumed(owner) || pip.isInPipMode

}
