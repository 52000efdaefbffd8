/*
 * Handles the events of one rewarded ad shown for an episode unlock, turning a granted reward into
 * an unlock request. onRewardAmount only records that the reward arrived. onDismiss then takes the
 * reward-ok or reward-fail path and reports an exposure position. Along the way it keeps
 * PvLordeRexPlayerViewModel's isLoading, isPipActive and isLooping flags in step, and onShowFailed
 * and onFinished clear the loading flag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import prireno.AdCallback
import app.ToastUtil
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.track.putIfAbsent
import app.unlock.LordeRexFeeTemplateUI

/**
 * AdCallback for one rewarded-ad display. rewarded is its only state: onRewardAmount sets it and
 * onDismiss reads it, and nothing resets it.
 */
internal class RenewalAdCallback(
    private val context: Context,
    private val owner: androidx.lifecycle.LifecycleOwner,
    private val model: PvLordeRexPlayerViewModel,
    private val view: View,
    private val template: LordeRexFeeTemplateUI,
    private val scope: CoroutineScope,
) : AdCallback {
    private var rewarded = false

    override fun onRewardAmount(type: String, amount: Int) {
        PvLOG.logDebug("eva_player", "showAd rewardToYou type:$type amount:$amount")
        rewarded = true
    }

    override fun onAdRequested(adId: String, peizhiId: String, reqId: String, source: String?) {
        PvLOG.logDebug("eva_player", "showAd onAdClicked")
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        PvLOG.logDebug("eva_player", "showAd onLoading isLoading:$isLoading")
        // Mirrors the ad's loading state onto the view model's isLoading.
        model.isLoading = isLoading
    }

    /**
     * The outcome follows the rewarded flag set in onRewardAmount; the reward parameter is not
     * read.
     */
    override fun onDismiss(trackParams: JSONObject, reward: Boolean) {
        PvLOG.logDebug("eva_player", "showAd onDismiss")
        // The episode is only unlocked when the reward was granted before the ad closed
        if (rewarded) {
            model.reportEvent(
                view,
                trackParams.apply { putIfAbsent("unlock_turns", (model.rewardConfig?.currentRound ?: 1).toString()) },
                "task_video_reward_ok"
            )
            PvLordeRexPlayerViewModel.recordUnlock(template.vodUI.lordeRexId, trackParams)
            // A granted reward leads to an unlock only when advanceToNextEpisode() returns true.
            // The unlock then runs on the main dispatcher with the same success and failure steps
            // as unlockEpisodeFromDialog. Otherwise isPipActive is set, and looping starts when
            // the retain double dialog is enabled.
            if (model.advanceToNextEpisode()) {
                scope.launch(Dispatchers.Main) {
                    runCatching { model.unlockEpisodeByRewardAd(template.vodUI) }
                        .onSuccess {
                            model.reportUnlockOk(view, template.vodUI)
                            ToastUtil.showText(LocalizedStrings.getString2(StringRes2.unlockSucceeded))
                            model.viewModelScope.launch(Dispatchers.Main) {
                                model.showRetainDialog(
                                    template.vodUI.lordeRexId,
                                    template.vodUI.episodeOrder + 1,
                                    template.vodUI.episodeOrder + model.pageCount,
                                    "挽留弹窗，激励视频解锁${template.vodUI.episodeOrder}集，更新新的计费点视频地址2"
                                )
                            }
                            model.isPipActive = false
                            model.isUnlockPending = false
                            model.isLooping = false
                            model.resetCountdown()
                        }.onFailure {
                            if (it is CancellationException) throw it
                            model.reportUnlockFail(view, template.vodUI, it)
                            ToastUtil.showStringRes(StringRes2.unlockFailed)
                            model.isPipActive = true
                        }
                }
            } else {
                model.isPipActive = true
                if (model.isAdRetainDoubleDialogEnabled) {
                    model.isLooping = true
                }
            }
        } else {
            model.reportEvent(
                view,
                trackParams.apply { putIfAbsent("unlock_turns", (model.rewardConfig?.currentRound ?: 1).toString()) },
                "task_video_reward_fail"
            )
            ToastUtil.showStringRes(StringRes2.rewardNotEarned)
        }
        // After either outcome, the exposure is reported when context is an Activity. The position
        // is the scene's default expose position when the player is the secondary player, or an
        // empty string if that is missing, and play_callback_button otherwise.
        if ((context as? Activity) != null) {
            val position = if (model.player == model.secondaryPlayer) {
                model.player?.getScene()?.defaultExposePosition.orEmpty()
            } else {
                "play_callback_button"
            }
            model.reportExposure(position)
        }
    }

    override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {
        // A failed show clears loading, sets isPipActive and shows the show-failed toast.
        model.isLoading = false
        model.isPipActive = true
        ToastUtil.showStringRes(StringRes2.adShowFailed)
    }

    /**
     * The lifecycle comes from context when it is a LifecycleOwner, otherwise from owner.
     */
    override val lifecycle: Lifecycle get() = (context as? androidx.lifecycle.LifecycleOwner ?: owner).lifecycle

    override fun onFinished() {
        PvLOG.logDebug("eva_player", "showAd onShow")
        model.isLoading = false
    }
}
