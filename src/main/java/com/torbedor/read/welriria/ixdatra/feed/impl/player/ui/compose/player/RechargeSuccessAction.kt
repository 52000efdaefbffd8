/*
 * Handles a successful recharge for one episode. It makes the fee template visible again, then
 * compares the current account name with the name given when the action was built.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.billing.pricing.PaymentInfo
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.account.api.requireAccount

/**
 * 充值成功处理 Action
 */
class RechargeSuccessAction(
    private val model: PvLordeRexPlayerViewModel,
    private val accountName: String,
    private val episode: LordeRexEpisodeVodUI,
    private val paymentInfo: PaymentInfo,
) : () -> Unit {
    override fun invoke() {
        model.feeTemplate?.setVisible(true)
        val currentName = requireAccount().name
        // A different name means the account changed, so the episode is re-authorized; otherwise
        // the payment result goes to CashierRechargeListener.
        if (currentName != accountName) {
            model.reauthEpisode(
                "充值成功后，切换账号",
                episode.lordeRex,
                episode.episode,
                true
            )
        } else {
            CashierRechargeListener.notifyPayResult(paymentInfo, model, episode)
        }
    }
}
