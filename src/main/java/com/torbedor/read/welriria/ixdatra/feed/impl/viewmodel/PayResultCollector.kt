/*
 * Handles each purchase state a billing flow emits: every state is logged, states arriving after
 * the activity starts finishing are dropped, loading states are only logged, and each Result
 * reports success or failure once through endPurchase, with success also counting a top-up.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.fragment.app.FragmentActivity
import app.billing.pricing.LoadingState
import app.grade.model.UserBehaviorPrefs
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.flow.FlowCollector

internal class PayResultCollector(
    private val activity: FragmentActivity,
    private val endPurchase: (Boolean) -> Unit,
) : FlowCollector<LoadingState> {
    override suspend fun emit(value: LoadingState) {
        onPayResult(value)
    }

    private suspend fun onPayResult(result: LoadingState) {
        PvLOG.logDebug("PvLordeRexEpisodesViewModel", "pay result: $result")
        // A finishing activity gets no endPurchase call, so late results are lost.
        if (activity.isFinishing) return
        when (result) {
            is LoadingState.ShowLoading -> {
                PvLOG.logDebug("PvLordeRexEpisodesViewModel", "ShowLoadingPurchaseResult")
            }
            is LoadingState.HideLoading -> {
                PvLOG.logDebug("PvLordeRexEpisodesViewModel", "HideLoadingPurchaseResult")
            }
            is LoadingState.Result -> {
                // Only a poll-ok status counts as paid; any other status reports false.
                if (result.status.isOrderStatusPollOk) {
                    UserBehaviorPrefs.incrementTopUpCount()
                    PvLOG.logDebug("PvLordeRexEpisodesViewModel", "pay success")
                    endPurchase(true)
                } else {
                    // Logs the failure code and message.
                    PvLOG.logDebug("PvLordeRexEpisodesViewModel", "支付失败，支付结果码：${result.status.code}, 支付信息：${result.status.msg}")
                    endPurchase(false)
                }
            }
            else -> {}
        }
    }
}
