/*
 * Turns the payment cashier's callbacks for one locked episode into player view-model updates.
 * showDialog hands the cashier's fragment and callbacks to adClickAction, along with this listener
 * and the shared reward-ad holder. onPaySuccess sets a flag that onInteractionChanged reads, so a
 * cashier that closes after a payment skips the countdown and fullscreen fallbacks. A successful
 * payment is applied at once unless a bind dialog takes over, in which case it is applied from
 * that dialog's callback. The companion's applyPayResult either marks the episode unlocked and may
 * resume playback, or shows a subscription toast.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import account.LoginBindProvider
import app.account.LoginSource
import app.payment.callback.PaymentDialogListener
import app.request.AdWallItem
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvActivityBase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import app.billing.pricing.PaymentInfo
import rewardad.RewardAd

/**
 * 收银台充值回调监听器
 */
internal class CashierRechargeListener(
    private val model: PvLordeRexPlayerViewModel,
    private val base: PvActivityBase,
    private val vodUI: LordeRexEpisodeVodUI,
    private val onDismissCallback: () -> Unit,
    private val shouldShowVipUnlock: Boolean,
    private val adWallItem: AdWallItem?,
    private val view: View,
    private val scope: CoroutineScope,
    private val ref: Ref.ObjectRef<RewardAd?>,
) : PaymentDialogListener {

    /**
     * Set only by onPaySuccess and never reset, so after one success this listener instance never
     * runs the close-time fallbacks again.
     */
    private var paySucceeded = false

    override fun showDialog(
        fragment: AppCompatDialogFragment,
        callback: (Int) -> Unit,
        loadCallback: (Boolean) -> Unit
    ) {
        PvLOG.logDebug("eva_player", "adClick onAdClicked")
        // The fee template is read from getFeeTemplate2 each time the cashier calls showDialog,
        // not when the listener is built. The action that adClickAction returns runs at once.
        adClickAction(
            model.getFeeTemplate2(),
            model,
            view,
            base,
            scope,
            callback,
            ref,
            fragment,
            onDismissCallback,
            this@CashierRechargeListener,
            loadCallback
        ).invoke()
    }

    override fun onInteractionChanged(hasInteraction: Boolean) {
        PvLOG.logDebug("eva_player", "【短剧】【解锁】收银台页面关闭")
        val startOrder = model.getSeriesOrder(vodUI.lordeRex)
        // Fallbacks run only when nothing was paid, there was no interaction, and the model's
        // order for this series still equals the episode's playOrder. For example, 5 and 5 passes,
        // but after a move to order 6 nothing runs.
        if (!paySucceeded && !hasInteraction && startOrder == vodUI.episodeInfo.playOrder) {
            // This is the inverse of the ad-wall part of needShowAd in ShowRechargeDialogReal: no
            // VIP unlock and exactly one display rule whose content is "unlock_now". Both places
            // use the same captured adWallItem.
            val shouldSkipPayWallSelection =
                !shouldShowVipUnlock &&
                    adWallItem?.displayRules?.size == 1 &&
                    adWallItem.displayRules?.get(0)?.elementContent == "unlock_now"

            if (shouldSkipPayWallSelection) {
                model.setCashierShowing(false)
                return
            }

            // At most one branch runs: an available countdown wins, and the welfare dialog check
            // is reached only when the countdown is unavailable or null.
            if (model.countdownActive?.isAvailable(model.getPlayer()) == true) {
                model.setPipActive(true)
                model.setLooping(false)
                model.setCountdownGuideVisible(true)
            } else if (model.countdownActive?.shouldShowWelfareDialog() == true) {
                model.setFullscreen(true)
            }
        }
        model.setCashierShowing(false)
    }

    override fun onPayFailed(paymentInfo: PaymentInfo, code: String, msg: String) {
        PvLOG.logError("eva_player", "【短剧】【解锁】【${paymentInfo}】充值失败，code:${code}，msg:${msg}")
    }

    override fun onPaySuccess(paymentInfo: PaymentInfo) {
        PvLOG.logDebug("eva_player", "【短剧】【解锁】充值成功充值类型为:${paymentInfo}")
        paySucceeded = true
        model.updateFeeTemplate(null, "【收银台】支付成功，支付信息类型为:$paymentInfo")
        val accountName = requireAccount().name
        // A null provider or a null or false result leaves handled not true. When the result is
        // true, applying the payment is deferred to the lambda, which runs after the bind dialog.
        val handled = LoginBindProvider.provider?.showBindDialog(
            base.supportFragmentManager,
            LoginSource.PlayerSource,
            base.getPageSource()
        ) {
            if (model.shouldPlayBlur) {
                model.getFeeTemplate()?.setVisible(true)
            }
            notifyPayResult(paymentInfo, model, vodUI)
        }
        // With no bind dialog the result is applied directly, and the blur pause below is skipped.
        if (handled != true) {
            applyPayResult(paymentInfo, model, vodUI)
            return
        }
        // The fee template is hidden and paused while the bind dialog is up. The lambda above
        // makes it visible again before the result is applied.
        if (model.shouldPlayBlur) {
            model.getFeeTemplate()?.setVisible(false)
            model.getFeeTemplate()?.getController()?.pausePlayback()
        }
    }

    /**
     * Both showing flags are cleared before onDismissCallback runs. The values read next are used
     * only for the log line.
     */
    override fun onDismiss() {
        model.setRechargeDialogShowing(false)
        model.setCashierShowing(false)
        val currentEpisode = vodUI.episode
        val templateEpisode = model.getFeeTemplate2()?.vodUI?.episode
        val ignoreRecharge = model.isLiked()
        val ignoreRenewal = model.isSubscribed()
        val chargeWelfare = model.isAutoPlay
        val unlockMaskVisible = model.isVipUnlockEnabled()
        PvLOG.logDebug("eva_player", "【短剧】【解锁】收银台onDismiss，恢复解锁蒙层状态，当前集:${currentEpisode}，计费模版:${templateEpisode}，ignoreRecharge:${ignoreRecharge}，ignoreRenewal:${ignoreRenewal}，chargeWelfare:${chargeWelfare}，unlockMaskVisible:${unlockMaskVisible}")
        onDismissCallback()
    }

    companion object {
        /**
         * Exposes the private applyPayResult to code outside the companion, such as the
         * bind-dialog lambda.
         */
        internal fun notifyPayResult(
            paymentInfo: PaymentInfo,
            model: PvLordeRexPlayerViewModel,
            vodUI: LordeRexEpisodeVodUI
        ) {
            applyPayResult(paymentInfo, model, vodUI)
        }

        private fun applyPayResult(
            paymentInfo: PaymentInfo,
            model: PvLordeRexPlayerViewModel,
            vodUI: LordeRexEpisodeVodUI
        ) {
            // Either payment type unlocks the episode with 0L. Playback resumes only when the
            // dismissed series, the current episode and unlock mode 1 all match. The return keeps
            // these types out of the toast branch.
            if (paymentInfo.isSourceType1050() || paymentInfo.isSubscriptionBenefitType2()) {
                model.markEpisodeUnlocked(vodUI, 0L)
                if (model.dismissed == vodUI.lordeRex &&
                    model.currentEpisode == vodUI.episode &&
                    vodUI.episodeInfo.unlockMode == 1
                ) {
                    model.playUnlockedEpisode(vodUI, "recharge")
                }
                return
            }
            // Benefit type 1 only shows a toast here and unlocks nothing.
            if (paymentInfo.isSubscriptionBenefitType1()) {
                model.showUnlockToast("订阅成功", vodUI.lordeRex, vodUI.episode)
            }
        }
    }
}
