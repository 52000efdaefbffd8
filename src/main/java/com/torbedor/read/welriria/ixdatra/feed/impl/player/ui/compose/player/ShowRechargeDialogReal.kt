/*
 * Opens the payment cashier for one locked episode and connects its callbacks to a new
 * CashierRechargeListener. Each run launches showRechargeUnlock without waiting for it, and
 * reports a deep-link cashier event when the feed's deep-link series is this one. It then decides
 * whether to preload the pay-wall ad and passes that decision to the cashier as withDiscount. The
 * listener receives the same shouldShowVipUnlock and adWallItem values, so its close-time check
 * agrees with the decision made here.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import analytics.DeepLinkCashierPageEvent
import cashier.PayProvider
import repository.ShortSeriesRepository
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplate
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvActivityBase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pay.options.PvPayOptions
import pay.options.PvLordeRexEpisodes
import rewardad.RewardAd

/**
 * Implements () -> Unit so it can be passed as a plain callback. Every invoke builds a fresh
 * listener and reward-ad holder.
 */
class ShowRechargeDialogReal(
    private val scope: CoroutineScope,
    private val model: PvLordeRexPlayerViewModel,
    private val vodUI: LordeRexEpisodeVodUI,
    private val feeTemplate: LordeRexFeeTemplate,
    private val view: View,
    private val base: PvActivityBase,
    private val onDismissCallback: () -> Unit
) : () -> Unit {

    override fun invoke() {
        PvLOG.logDebug("eva_player", "【短剧】【解锁】showRechargeDialogReal")
        // The launched coroutine runs alongside the rest of invoke, and nothing below waits for
        // it.
        scope.launch { showRechargeUnlock(model, vodUI) }
        if (model.getFeedConfig().isOpenPlayByDeepLink() && model.getFeedConfig().lordeRexId == vodUI.lordeRex) {
            DeepLinkCashierPageEvent(model.getFeedConfig().deepLinkUrl ?: "", model.getFeedConfig().deepLinkFrom).report(true)
        }
        val shouldShowVipUnlock = model.shouldShowVipUnlock()
        // Only the first entry of the series list is used. It is null when the list is null or
        // empty.
        val adWallItem = ShortSeriesRepository.getSeriesList()?.firstOrNull()
        // True only when countdownActive is non-null, its config shows ads in the cashier, it is
        // available for the player, and the template covers one episode (start equals end, e.g.
        // 3..3). The ad wall must also not be the single "unlock_now" rule, unless VIP unlock is
        // shown.
        val needShowAd = model.countdownActive?.let {
            it.config?.isShowAdInCashier() == true &&
                model.countdownActive?.isAvailable(model.getPlayer()) == true &&
                feeTemplate.startOrder == feeTemplate.endOrder &&
                (shouldShowVipUnlock || adWallItem == null ||
                    adWallItem.displayRules?.size != 1 ||
                    adWallItem.displayRules?.get(0)?.elementContent != "unlock_now")
        } ?: false
        if (needShowAd) {
            model.loadPayWallAd(view, vodUI, "pay_wall_ad")
        }
        // Starts empty. The listener passes it to adClickAction, so any reward ad stored there
        // stays reachable across callbacks.
        val ref = Ref.ObjectRef<RewardAd?>()
        // A null PayProvider instance shows no cashier, although the launch and ad preload above
        // have already run. Null start or end orders are reported as 0.
        PayProvider.getInstance()?.showCashier(
            base,
            PvPayOptions(
                fromIxdaTra = true,
                report = PvLordeRexEpisodes(
                    seriesId = vodUI.lordeRex,
                    seriesName = vodUI.seriesInfo.title ?: "",
                    enterPlace = vodUI.episodeInfo.enterPlace,
                    enterPlayOrder = vodUI.episodeInfo.playOrder.toString(),
                    seriesOrder = vodUI.episode,
                    start = feeTemplate.startOrder ?: 0,
                    end = feeTemplate.endOrder ?: 0,
                    lockFrom = feeTemplate.targetTotal
                ),
                from = if (model.shouldShowVipUnlock()) "0" else "1",
                withDiscount = needShowAd,
                vipTabSelect = model.isVipTabSelected(),
                pageIndex = model.getPageIndex(),
                pageCount = model.getEpisodeCount(),
                epOffset = model.getFeedConfig().epOffset,
                listener = CashierRechargeListener(
                    model = model,
                    base = base,
                    vodUI = vodUI,
                    onDismissCallback = onDismissCallback,
                    shouldShowVipUnlock = shouldShowVipUnlock,
                    adWallItem = adWallItem,
                    view = view,
                    scope = scope,
                    ref = ref
                )
            )
        )
    }
}
