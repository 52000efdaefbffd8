/*
 * Runs the recovery steps after picture-in-picture closes. It first waits for window focus and
 * handles any clipboard deep link. Then, if a checkout dialog was pending, it shows either the
 * subscribe dialog or the checkout dialog, or falls back to stopping playback or scrolling. Last,
 * it shows a renewal prompt when the cache is warm. Both dialog callbacks share one tail: they
 * mark the view model dismissed, fire the page resume event on the first page track and report the
 * shown episode, passing a check that the owner is resumed or still in picture-in-picture.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.lifecycle.LifecycleOwner
import app.ToastUtil
import app.libbase.SoldaTiaUtils
import app.log.ClipboardDeeplinkManager
import app.theme.StringRes2
import app.track.firstPageTrack
import app.track.viewTrack
import app.track.trackWithFlags
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplate
import app.unlock.LordeRexFeeTemplateUI
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.findActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 退出画中画模式处理器.
 *
 * 当用户从画中画模式恢复时执行：
 * 1. 等待窗口获得焦点后调用 ClipboardDeeplinkManager.handleDeepLinkWithClipboard()
 * 2. 如果 isDialogVisible=true：当前集已解锁则弹出订阅收银台；计费模版非空则弹出收银台；
 *    否则当前集已解锁时停止播放并提示，未解锁时滚动到对应集
 * 3. 如果 cacheWarmed，通过 PipResumeSync 恢复
 */
internal class PipExitHandler(
    private val context: Context,
    private val viewModel: PvLordeRexPlayerViewModel,
    private val view: View,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val owner: LifecycleOwner,
    private val pipController: PipController,
) {

    /**
     * Suspends until the activity window has focus; if no activity can be found from the context,
     * the wait is skipped and the steps below run at once.
     */
    suspend fun execute() {
        // 等待窗口获得焦点
        context.findActivity()?.let { SoldaTiaUtils.awaitWindowFocus(it) }
        // 步骤 1：恢复剪切板深链
        ClipboardDeeplinkManager.handleDeepLinkWithClipboard(context, "exit pip mode")

        // 步骤 2：根据 isDialogVisible 决定是否弹出收银台
        if (viewModel.isDialogVisible()) {
            // The flag is cleared before any branch runs, so a later exit sees false and does not
            // repeat these branches, even when no dialog is shown.
            viewModel.setDialogVisible(false)
            val unlockUI = viewModel.feeTemplate2
            // Both dialog branches need a PvActivityBase; a context of any other type skips them
            // and falls through to the failure branch.
            val act = context as? PvActivityBase
            val currentEpisode = viewModel.currentContent as? LordeRexEpisodeVodUI
            // 当前集已解锁时弹出订阅收银台
            if (currentEpisode != null && viewModel.isEpisodeUnlocked(currentEpisode) && act != null) {
                PvLOG.logDebug("eva_player", "【pip】已下载目标集退出画中画后弹出订阅收银台")
                // 弹收银台前先设为不可见
                viewModel.feeTemplate?.setVisible(false)
                // The callback receives whether payment succeeded, and onRechargeResult handles
                // both outcomes.
                showRechargeDialog(
                    act, viewModel, currentEpisode, "play_unlock_subscribe", view, scope
                ) { success ->
                    onRechargeResult(viewModel, currentEpisode, view, owner, pipController, success)
                }
            } else if (unlockUI != null && act != null) {
                PvLOG.logDebug("eva_player", "【pip】退出画中画中模式，执行弹出收银台")
                val subTemplate = unlockUI.feeTemplate
                // The episode and template shown come from feeTemplate2, not from the current
                // content, and dismissal is routed to onCheckoutDismissed.
                showCheckoutDialog(
                    act = act,
                    vodUI = unlockUI.vodUI,
                    feeTemplate = subTemplate,
                    viewModel = viewModel,
                    pagerState = pagerState,
                    view = view,
                    scope = scope,
                    onDismiss = {
                        onCheckoutDismissed(viewModel, view, unlockUI, owner, pipController)
                    },
                )

                // 当前播放的是收银台对应的集且处于暂停时恢复播放
                val controller = viewModel.feeTemplate?.controller
                // The check compares data sources, so a null view, a null player or a different
                // source leaves playback as it is.
                if (controller != null
                    && controller.videoView()?.getDataSource() == unlockUI.vodUI.mediaSource
                    && controller.player()?.isPaused() == true
                ) {
                    controller.startPlayback()
                }
            } else {
                // 计费模版获取失败：当前集已解锁则停止播放并提示；否则滚动到对应集
                PvLOG.logDebug("eva_player", "【pip】计费模版获取失败，无法弹出收银台")
                val targetEpisode = viewModel.currentContent as? LordeRexEpisodeVodUI
                if (targetEpisode != null && viewModel.isEpisodeUnlocked(targetEpisode)) {
                    viewModel.feeTemplate?.setVisible(false)
                    viewModel.stopPlayback()
                    ToastUtil.showStringRes(StringRes2.feeTemplateFailedTip)
                } else {
                    // orEmpty() is used when dismissed or its seriesId is null; the returned order
                    // is scrolled to without animation.
                    val targetIndex = viewModel.getPreviousEpisodeOrder(viewModel.dismissed?.seriesId.orEmpty())
                    pagerState.scrollToEpisode("获取计费模版失败", targetIndex, anim = false)
                }
            }
        }

        // 步骤 3：如果 cacheWarmed，同步缓存并恢复播放
        if (viewModel.cacheWarmed) {
            // The loading flag is cleared, and the renewal check is launched in its own coroutine
            // so execute returns without waiting for it.
            viewModel.setLoadingFlag(false)
            scope.launch {
                showRenewalIfNeeded(viewModel, context, pagerState, scope, view)
            }
        }
    }

    /**
     * 订阅收银台结果回调：未支付时更新计费模版，随后标记关闭、触发页面 resume 埋点并上报当前集.
     */
    private fun onRechargeResult(
        viewModel: PvLordeRexPlayerViewModel,
        currentEpisode: LordeRexEpisodeVodUI,
        view: View,
        owner: LifecycleOwner,
        pipController: PipController,
        success: Boolean,
    ) {
        // On an unpaid close, a single-episode template is stored: startOrder and endOrder are
        // both the current order, so episode 7 gives a range of 7 to 7, with targetCoins 1.
        if (!success) {
            viewModel.updateFeeTemplate(
                LordeRexFeeTemplateUI(
                    vodUI = currentEpisode,
                    feeTemplate  = LordeRexFeeTemplate(
                        startOrder  = currentEpisode.episodeOrder,
                        endOrder    = currentEpisode.episodeOrder,
                        targetCoins = 1,
                    ),
                ),
                "【pip】已下载目标集订阅收银台未支付关闭",
            )
        }
        // This runs whether or not payment succeeded; the resume event is skipped when the view
        // has no track or the track has no first page track.
        viewModel.markDismissed()
        val track = view.viewTrack
        if (track != null) {
            val pageTrack = track.firstPageTrack()
            if (pageTrack != null) {
                pageTrack.trackWithFlags("__event_page_on_resume", null, false, false)
            }
        }
        // The lambda reads lifecycle and picture-in-picture state each time it is called, not once
        // at this point.
        viewModel.reportShowVodItem(view, currentEpisode) {
            isResumedOrInPip(owner, pipController)
        }
    }

    /**
     * 收银台 onDismiss 回调：标记关闭、触发页面 resume 埋点并上报收银台对应的集.
     */
    private fun onCheckoutDismissed(
        viewModel: PvLordeRexPlayerViewModel,
        view: View,
        unlockUI: LordeRexFeeTemplateUI,
        owner: LifecycleOwner,
        pipController: PipController,
    ) {
        // Unlike onRechargeResult, no template is updated here, and the reported episode is the
        // checkout's vodUI rather than the current content.
        viewModel.markDismissed()
        // 收银台关闭后触发 __event_page_on_resume
        val track = view.viewTrack
        if (track != null) {
            val pageTrack = track.firstPageTrack()
            if (pageTrack != null) {
                pageTrack.trackWithFlags("__event_page_on_resume", null, false, false)
            }
        }
        viewModel.reportShowVodItem(view, unlockUI.vodUI) {
            isResumedOrInPipAfterCheckout(owner, pipController)
        }
    }

    /**
     * True when the owner is resumed or picture-in-picture is still active.
     */
    private fun isResumedOrInPip(owner: LifecycleOwner, pipController: PipController): Boolean {
        return SoldaTiaUtils.isOwnerResumed(owner) || pipController.isInPipMode
    }

    /**
     * Same test as isResumedOrInPip, kept as a separate method for the checkout dismissal path.
     */
    private fun isResumedOrInPipAfterCheckout(owner: LifecycleOwner, pipController: PipController): Boolean {
        return SoldaTiaUtils.isOwnerResumed(owner) || pipController.isInPipMode
    }
}
