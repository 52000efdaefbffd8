/*
 * Handles an expired subscription in the player by asking the view model for a renewal
 * recommendation, then either showing a renewal dialog or falling back to repositioning the pager
 * and refreshing episodes. The dialog's subscribe callback builds a Product from the recommended
 * gear, starts billing and collects the provider's productFlow for results. Its cancel callback
 * reuses the same fallback as a failed or empty recommendation. viewModel.unlockDialogShown is set
 * true when the dialog is shown and cleared on a successful payment or on cancel.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.pager.PagerState
import androidx.fragment.app.FragmentActivity
import app.ToastUtil
import app.billing.pricing.BillingProvider
import app.billing.pricing.LoadingState
import app.billing.pricing.Product
import app.billing.pricing.PurchaseEventParams
import app.theme.StringRes2
import app.track.ViewTrack
import app.track.putIfAbsent
import app.unlock.RecommendData
import app.unlock.RecommendGear
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvRenewalDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.incentive.getIncentiveCfgProviderOrNull

/**
 * Maps the recommended gear onto a Product and passes it to purchaseProduct; null gear fields
 * become 0 or empty strings, while rechargeType 36 and the name "Google" are the same for every
 * renewal.
 */
private suspend fun BillingProvider.startRenewalPurchase(
    recommendGear: RecommendGear,
    episode: LordeRexEpisodeVodUI,
    activity: FragmentActivity,
) {
    val product = recommendGear.run {
        Product(
            sourceType = sourceType ?: 0,
            rechargeType = 36,
            rechargeName = "Google",
            productId = productId ?: "",
            itemId = pid ?: "",
            schemeId = "",
            gearToken = gearToken ?: "",
            localPrice = "",
            eventParams =
                PurchaseEventParams(
                    position = "play_subscribe_renewal_pop",
                    JSONObject().apply {
                        putIfAbsent("short_play_id", episode.ixdaTraId())
                        putIfAbsent("episode_order", "${episode.episodeOrder}")
                    },
                    duanjuId = episode.ixdaTraId(),
                    duanjuName = episode.lordeRex.name,
                    jujiName = episode.episode.name,
                    jujiId = "${episode.episodeOrder}"
                ),
            subBasePlanId = planId ?: "",
        )
    }
    purchaseProduct(activity, product)
}

private fun LordeRexEpisodeVodUI.ixdaTraId(): String = lordeRexId

internal suspend fun showRenewSubscriptionDialogOrGotoLastUnlockOrder(
    context: FragmentActivity,
    viewModel: PvLordeRexPlayerViewModel,
    item: LordeRexEpisodeVodUI,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    needGotoLastUnlockOrder: Boolean,
    viewTrack: ViewTrack?,
) {
    viewModel.requestRenewSubscriptionRecommend(item.ixdaTraId())
        .onSuccess {
            val recommendGear = it.recommendGear
            // The provider is looked up only when a gear exists, so a missing gear or a missing
            // provider both take the same fallback as a failed request.
            val billingProvider = if (recommendGear != null) BillingProvider.getProvider() else null
            if (recommendGear == null || billingProvider == null) {
                gotoLastUnlockPositionAndForceRefresh(viewModel, item, needGotoLastUnlockOrder, pagerState)
            } else {
                // The dialog receives a copy of the recommendation with the current series' id and
                // cover appended to recommendList, with a null list treated as empty; the first
                // lambda runs on subscribe and the trailing one on cancel.
                PvRenewalDialogFragment.show(
                    context.supportFragmentManager,
                    viewTrack,
                    it.copy(
                        recommendList =
                        it.recommendList.orEmpty().plus(
                            listOf(
                                RecommendData(
                                    item.ixdaTraId(),
                                    item.lordeRex.cover
                                )
                            )
                        )
                    ),
                    item,
                    {
                        onSubscribeRenewal(
                            coroutineScope,
                            billingProvider,
                            recommendGear,
                            item,
                            context,
                            viewModel
                        )
                    }
                ) {
                    onCancelRenewal(coroutineScope, viewModel, item, needGotoLastUnlockOrder, pagerState)
                }
                // Set after show() so the view model can tell an unlock dialog is open.
                viewModel.unlockDialogShown = true
            }
        }
        .onFailure {
            gotoLastUnlockPositionAndForceRefresh(viewModel, item, needGotoLastUnlockOrder, pagerState)
        }
}

/**
 * If the episode is already unlocked, this hides the fee template, stops playback and refreshes at
 * that episode's order. Otherwise it scrolls to the previous episode order only when
 * gotoLastUnlockOrder is true, and refreshes at getSeriesOrder minus one, so a series order of 5
 * refreshes at 4. The refresh and updateUnlockStatus(0) run in every case.
 */
private suspend fun gotoLastUnlockPositionAndForceRefresh(
    vm: PvLordeRexPlayerViewModel,
    episode: LordeRexEpisodeVodUI,
    gotoLastUnlockOrder: Boolean,
    pagerState: PagerState,
) {
    val find = vm.isEpisodeUnlocked(episode)
    if (find) {
        vm.feeTemplate?.setVisible(false)
        vm.stopPlayback()
    } else if (gotoLastUnlockOrder) {
        pagerState.scrollToEpisode(
            msg = "会员到期续订",
            page =
            vm.getPreviousEpisodeOrder(episode.ixdaTraId())
        )
    }

    vm.refreshEpisodes(
        reason = "会员续订弹窗未续订",
        ixdaTraId = episode.ixdaTraId(),
        episodeOrder =
        if (find) episode.episodeOrder else vm.getSeriesOrder(episode.ixdaTraId()) - 1
    )
    vm.updateUnlockStatus(0)
}

/**
 * Counts one more top-up, and refreshes the incentive config only when a provider is available.
 */
private fun refreshAfterPurchase() {
    app.grade.model.UserBehaviorPrefs.incrementTopUpCount()
    getIncentiveCfgProviderOrNull()?.refresh()
}

private fun onSubscribeRenewal(
    scope: CoroutineScope,
    billingProvider: BillingProvider,
    recommendGear: RecommendGear,
    episode: LordeRexEpisodeVodUI,
    activity: FragmentActivity,
    viewModel: PvLordeRexPlayerViewModel,
) {
    // Runs in the caller's scope because both the purchase and the collection suspend. mapNotNull
    // drops every non-Result state, and each Result that arrives is handled, so any poll-ok Result
    // repeats the dismissal, toast and refresh.
    scope.launch {
        billingProvider.startRenewalPurchase(recommendGear, episode, activity)
        billingProvider.productFlow
            .mapNotNull { (it as? LoadingState.Result) }
            .collect { status ->
                if (status.status.isOrderStatusPollOk) {
                    PvLOG.logDebug("RenewSubscriptionDialogUI", "pay success")
                    PvRenewalDialogFragment.dismissDialog(activity.supportFragmentManager)
                    viewModel.unlockDialogShown = false
                    ToastUtil.showStringRes(StringRes2.paySuccess)
                    viewModel.refreshEpisodes(
                        reason = "续订弹窗续订成功",
                        ixdaTraId = episode.ixdaTraId(),
                        episodeOrder = episode.episodeOrder
                    )
                    refreshAfterPurchase()
                } else {
                    PvLOG.logDebug(
                        "RenewSubscriptionDialogUI", "支付失败，支付结果码：" +
                                "${status.status.code}, 支付信息：${status.status.msg}"
                    )
                    ToastUtil.showText(status.status.displayMessage)
                }
            }
    }
}

private fun onCancelRenewal(
    scope: CoroutineScope,
    viewModel: PvLordeRexPlayerViewModel,
    episode: LordeRexEpisodeVodUI,
    gotoLastUnlockOrder: Boolean,
    pagerState: PagerState,
) {
    // The fallback suspends, so it is launched; the flag below is cleared at once, before the
    // launched work has necessarily run.
    scope.launch {
        gotoLastUnlockPositionAndForceRefresh(
            viewModel,
            episode,
            gotoLastUnlockOrder,
            pagerState
        )
    }
    viewModel.unlockDialogShown = false
}
