/*
 * Builds pay-page options from the current episode and queries the pay provider for an
 * unlock-subscribe order. It turns the reply into a card state and hands that to
 * LoadUnlockSubscribeCardDataSaveAction on the main dispatcher, which stores it as the view
 * model's pendingOrder.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.flowstate.PlayerCache
import app.incentive.PayProviderRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pay.options.PvPayPageOptions
import app.unlock.LordeRexFeeTemplateUI

class LoadUnlockSubscribeCardDataAction(
    private val feeUi: LordeRexFeeTemplateUI,
    private val model: PvLordeRexPlayerViewModel,
) {
    suspend operator fun invoke() {
        val vodUI = feeUi.vodUI
        val options = PvPayPageOptions.Builder()
            .setLordeRexId(vodUI.lordeRexId)
            .setEpisodeId(vodUI.episode.episodeId)
            .setEpisodeOrder(vodUI.episode.order.toString())
            .setStartOrder(vodUI.episode.order.toString())
            .setPayForm("play_unlock_subscribe")
            .build()
        val card = PayProviderRouter.payProvider
            ?.queryPayOrder(options)
        val new = if (card != null) {
            var payWays = card.gear.payWays
            val subscribePayType = PlayerCache.lastItem?.subscribePayType
            // When the cached last item has subscribePayType 1, only pay ways with rechargeType 36
            // remain; a null list stays null.
            if (subscribePayType == 1) {
                payWays = payWays?.filter { it.rechargeType == 36 }
            }
            // A missing reply, or no pay ways left after filtering, falls back to LoadingCardState
            // instead of an empty card.
            if (payWays.isNullOrEmpty()) {
                CardState.LoadingCardState
            } else {
                CardState.PvNewCard(card.gear.copy(payWays = payWays), card.payMethodInfoList)
            }
        } else {
            CardState.LoadingCardState
        }

        // The view model field is written on the main thread.
        withContext(Dispatchers.Main) {
            LoadUnlockSubscribeCardDataSaveAction(model, new)()
        }
    }
}
