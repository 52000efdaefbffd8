/*
 * Handles the events of one episode's recharge and subscription dialog and passes them on to the
 * player view model. Showing the dialog plays a rewarded "pay_wall_ad". If a reward arrives before
 * the ad is dismissed, it is reported, and then either unlock is checked again or the ad unlock
 * count goes to the caller. A successful payment sets paid and authorizes the episode, sometimes
 * only after a login-bind dialog. Closing happens once: it clears the paying and recharging state
 * and passes paid to onClosed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import account.LoginBindProvider
import prireno.ActivityAdCallback
import app.billing.pricing.PaymentInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvActivityBase
import app.track.putIfAbsent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.account.LoginSource
import org.json.JSONObject
import app.payment.callback.PaymentDialogListener
import res.Strings
import app.ToastUtil
import app.unlock.LordeRexEpisodeVodUI

/**
 * 充值弹框监听
 */
class RechargeDialogListener(
    private val model: PvLordeRexPlayerViewModel,
    private val episode: LordeRexEpisodeVodUI,
    private val onClosed: (Boolean) -> Unit,
    private val activity: PvActivityBase,
    private val view: View,
    private val scope: CoroutineScope,
) : PaymentDialogListener {
    /**
     * Set only by onPaySuccess and read by close, which tells onClosed whether a payment went
     * through.
     */
    private var paid = false
    /**
     * Keeps close to one run, so onClosed fires once even if both onDismiss and
     * onInteractionChanged arrive.
     */
    private var closed = false
    private val TAG = "eva_player"
    /**
     * 显示激励视频弹框回调
     */
    override fun showDialog(
        fragment: AppCompatDialogFragment,
        callback: (Int) -> Unit,
        loadCallback: (Boolean) -> Unit
    ) {
        // The default behaviour runs first; the ad is shown only when feeTemplate2 is set.
        super.showDialog(fragment, callback, loadCallback)
        model.feeTemplate2?.let { feeTemplate ->
            val bundle = Bundle()
            bundle.putString("juji_id", feeTemplate.vodUI.episode.episodeId)
            bundle.putString("duanju_id", feeTemplate.vodUI.lordeRex.seriesId)
            model.player?.show(
                "pay_wall_ad",
                activity,
                object : ActivityAdCallback(activity) {
                    // Belongs to this one ad. onRewardAmount sets it, and onDismiss reads it to
                    // choose between success and failure reporting.
                    private var rewarded = false
                    override fun onRewardAmount(type: String, amount: Int) {
                        PvLOG.logDebug(TAG, "showAd rewardToYou type:$type amount:$amount")
                        rewarded = true
                    }

                    override fun onAdRequested(adId: String, peizhiId: String, reqId: String, source: String?) {
                        PvLOG.logDebug(TAG, "showAd onAdClicked")
                    }

                    override fun onLoadingChanged(isLoading: Boolean) {
                        PvLOG.logDebug(TAG, "showAd onLoading isLoading:$isLoading")
                        // The loading state goes both to the model and to the dialog, through
                        // loadCallback.
                        model.setAdLoading(isLoading)
                        loadCallback(isLoading)
                    }

                    override fun onDismiss(trackParams: JSONObject, adReward: Boolean) {
                        PvLOG.logDebug(TAG, "showAd onDismiss")
                        if (rewarded) {
                            // unlock_turns falls back to "1" when there is no reward config or
                            // current round; putIfAbsent keeps any value already in trackParams.
                            trackParams.putIfAbsent("unlock_turns", model.rewardConfig?.currentRound?.toString() ?: "1")
                            model.reportAdEvent(view, trackParams, "task_video_reward_ok")
                            PvLordeRexPlayerViewModel.reportAdReward(feeTemplate.vodUI.lordeRex, trackParams)
                            // If an unlock check is needed, it runs in a coroutine on the main
                            // dispatcher; otherwise the caller gets the model's ad unlock count
                            // right away.
                            if (model.needCheckUnlock()) {
                                scope.launch(Dispatchers.Main) {
                                    checkUnlockAfterRecharge(model, episode)
                                }
                            } else {
                                callback(model.adUnlockCount())
                            }
                        } else {
                            // With no reward the same unlock_turns default is added, the event is
                            // reported as a failure, and a toast tells the user.
                            trackParams.putIfAbsent("unlock_turns", model.rewardConfig?.currentRound?.toString() ?: "1")
                            model.reportAdEvent(view, trackParams, "task_video_reward_fail")
                            ToastUtil.showStringRes(Strings.adRewardFailed)
                        }
                        // After each dismissal, rewarded or not, the next pay_wall_ad is
                        // preloaded.
                        if (activity != null) {
                            model.preloadAd("pay_wall_ad")
                        }
                    }

                    // A failed show clears the loading state in both places, as onFinished does,
                    // and also shows a load-failure toast.
                    override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {
                        model.setAdLoading(false)
                        loadCallback(false)
                        ToastUtil.showStringRes(Strings.adLoadFailed)
                    }

                    override fun onFinished() {
                        PvLOG.logDebug(TAG, "showAd onShow")
                        model.setAdLoading(false)
                        loadCallback(false)
                    }
                },
                bundle
            )
        }
    }

    /**
     * Every call closes the flow, whatever the value of hasInteraction.
     */
    override fun onInteractionChanged(hasInteraction: Boolean) {
        PvLOG.logDebug(TAG, "【短剧】【订阅】onActivityDestroyed")
        close("onActivityDestroyed")
    }


    override fun onPayFailed(paymentInfo: PaymentInfo, code: String, msg: String) {
        PvLOG.logError(TAG, "【短剧】【订阅】【" + paymentInfo + "】订阅失败，code:" + code + "，msg:" + msg)
    }

    /**
     * A failed payment only logs; paid stays false, so close still reports it as unpaid.
     */
    override fun onPaySuccess(paymentInfo: PaymentInfo) {
        PvLOG.logDebug(TAG, "【短剧】【订阅】成功：【" + paymentInfo)
        paid = true
        // The account name is taken before the bind dialog opens, so onLoginBindFinished can tell
        // whether the user switched accounts.
        val name = requireAccount().name
        val loginBindProvider = LoginBindProvider.provider
        val bindHandled = loginBindProvider?.showLoginBindDialog(
            activity.supportFragmentManager,
            LoginSource.PlayerSource,
            activity.getViewTrack()
        ) {
            onLoginBindFinished(model, name, episode)
        }
        // If the provider is null or returns false or null, no bind dialog is handling the
        // payment, so the episode is authorized at once; otherwise authorization waits for the
        // bind dialog's callback.
        if (bindHandled != true) {
            model.authEpisode(
                "订阅成功，不显示登录引导",
                episode.lordeRex,
                episode.episode
            )
        }
    }

    private fun close(from: String) {
        // If close has already run, it does nothing more.
        if (closed) return
        closed = true
        model.setPaying(false)
        model.setRecharging(false)
        // The log and onClosed both report the paid field; this local copy only feeds the log
        // line.
        val paid = paid
        val currentEpisode = episode.episode
        val feeTemplateEpisode = model.feeTemplate2?.vodUI?.episode
        val ignoreRecharge = model.isLiked()
        val ignoreRenewal = model.isSubscribed()
        val chargeWelfare = model.isAutoPlay
        val unlockMaskVisible = model.unlockMaskVisible()
        PvLOG.logDebug(TAG, "【短剧】【订阅】收银台关闭，来源:$from，支付成功:$paid，当前集:$currentEpisode，计费模版:$feeTemplateEpisode，ignoreRecharge:$ignoreRecharge，ignoreRenewal:$ignoreRenewal，chargeWelfare:$chargeWelfare，unlockMaskVisible:$unlockMaskVisible")
        onClosed(this@RechargeDialogListener.paid)
    }

    /**
     * 弹框dismiss回调
     */
    override fun onDismiss() {
        close("onDismiss")
    }


    /**
     * Runs when the bind dialog finishes. It makes the fee template visible again, then
     * re-authorizes with the switch flag if the account name changed, or authorizes normally if it
     * did not.
     */
    private fun onLoginBindFinished(
        model: PvLordeRexPlayerViewModel,
        name: String,
        episode: LordeRexEpisodeVodUI
    ) {
        model.feeTemplate?.setVisible(true)
        if (requireAccount().name != name) {
            model.reauthEpisode(
                "订阅成功，切换账号",
                episode.lordeRex,
                episode.episode,
                true
            )
        } else {
            model.authEpisode(
                "订阅成功，但账号不变",
                episode.lordeRex,
                episode.episode
            )
        }
    }

}
