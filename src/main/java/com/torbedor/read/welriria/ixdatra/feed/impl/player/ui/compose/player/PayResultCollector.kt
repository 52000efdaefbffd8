/*
 * Collects LoadingState pay events and uses them to drive the view model's progress dialog and
 * listener. A loading event shows a fresh dialog, and a hide event dismisses it. A result
 * dismisses the dialog and records or logs the outcome. It then notifies the listener and clears
 * the activity and listener from the model.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.grade.model.UserBehaviorPrefs
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import kotlinx.coroutines.flow.FlowCollector
import operation.tab.OperationManager
import app.billing.pricing.LoadingState

class PayResultCollector(private val model: PvLordeRexPlayerViewModel) :
    FlowCollector<LoadingState> {
    override suspend fun emit(value: LoadingState) {
        handlePayResult(value)
    }

    private suspend fun handlePayResult(payResult: LoadingState) {
        PvLOG.logDebug("PvLordeRexPlayerViewModel", "pay result: $payResult")
        val activity = model.activity
        // Events that arrive after the activity starts finishing are dropped, so no dialog appears
        // on a closing screen.
        if (activity?.isFinishing == true) {
            return
        }

        when (payResult) {
            is LoadingState.ShowLoading -> {
                PvLOG.logDebug("PvLordeRexPlayerViewModel", "ShowLoadingPurchaseResult")
                // Any earlier dialog is dismissed first, so two never stack.
                model.progressDialog?.dismiss()
                model.progressDialog = PvOverseaProgressDialog()
                model.progressDialog?.apply {
                    // With no activity, the new dialog stays on the model unshown and the method
                    // returns.
                    show(activity?.supportFragmentManager ?: return, "")
                }
            }
            is LoadingState.HideLoading -> {
                PvLOG.logDebug("PvLordeRexPlayerViewModel", "HideLoadingPurchaseResult")
                model.progressDialog?.dismiss()
                model.progressDialog = null
            }
            is LoadingState.Result -> {
                model.progressDialog?.dismiss()
                model.progressDialog = null
                // On success the top-up count goes up and the operation manager refreshes.
                if (payResult.status.isOrderStatusPollOk) {
                    UserBehaviorPrefs.incrementTopUpCount()
                    PvLOG.logDebug("PvLordeRexPlayerViewModel", "pay success")
                    OperationManager.Manager?.refresh()
                } else {
                    PvLOG.logDebug(
                        "PvLordeRexPlayerViewModel",
                        "支付失败，支付结果码：${payResult.status.code}, 支付信息：${payResult.status.msg}"
                    )
                }
                // The listener gets the result before both references are cleared, so a later
                // result finds no listener.
                model.listener?.invoke(payResult)
                model.activity = null
                model.listener = null
            }
            else -> {}
        }
    }
}
