/*
 * Collects LoadingState values from a purchase flow. ShowLoading and HideLoading only toggle the
 * view model's loading flag, while a Result branches on whether order status polling succeeded. On
 * success it requests a main tab switch, records the top-up and charge time, marks the recharge
 * retain as shown, clears the selection, and may toast or refresh benefits before it reports
 * success to the view model. On failure it logs, shows the status message, and for retention codes
 * builds and stores pending retain info on the view model before it reports failure to the
 * activity.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import activity.PayActivity
import androidx.lifecycle.viewModelScope
import benefit.BenefitService
import app.billing.pricing.LoadingState
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.main.impl.view.NotificationPermissionGuide
import app.grade.model.UserBehaviorPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import operation.tab.OperationManager
import pay.options.PvPayPageOptions
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.ToastUtil

// 收集支付结果：更新加载状态，支付成功后刷新相关状态，失败时按需触发挽留。
private class PurchaseResultCollector(
    private val viewModel: PvCashierViewModel,
    private val pActivity: PayActivity,
    private val payOptions: PvPayPageOptions,
) : FlowCollector<LoadingState> {
    override suspend fun emit(value: LoadingState) {
        val loadingState = value
        PvLOG.logDebug("PvCashierViewModel", "purchaseResult：$loadingState")
        if (loadingState is LoadingState.ShowLoading) {
            setLoadingOf(viewModel, true)
        } else if (loadingState is LoadingState.HideLoading) {
            setLoadingOf(viewModel, false)
        } else if (loadingState is LoadingState.Result) {
            // A Result also clears the loading flag, so no outcome leaves loading switched on.
            setLoadingOf(viewModel, false)
            PvLOG.logDebug(
                "PvCashierViewModel",
                "支付结果码：" + loadingState.status.code + ", 支付信息：" + loadingState.status.msg
            )
            val paymentInfo = loadingState.paymentInfo
            // Only isOrderStatusPollOk selects the success path, and every other status goes to
            // the failure branch.
            if (loadingState.status.isOrderStatusPollOk) {
                OperationManager.Manager?.forceSwitchMainTab()
                UserBehaviorPrefs.incrementTopUpCount()
                NotificationPermissionGuide.recordChargeTime()
                viewModel.setRechargeRetainShown(true)
                // Throwables from removing the selection, showing toasts or launching the refresh
                // are swallowed here, so onPaymentResult below still runs.
                try {
                    viewModel.onSelectionRemoved()
                    if (paymentInfo.isSourceType1050()) {
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.sourceType1050Toast))
                    } else if (paymentInfo.isSourceType1060()) {
                        ToastUtil.showText(LocalizedStrings.getString2(StringRes2.sourceType1060Toast))
                        if (paymentInfo.isSubscriptionBenefitType1()) {
                            // The refresh runs later on IO in viewModelScope, outside the
                            // surrounding try. runCatching is what discards its failures, and a
                            // null BenefitService instance skips the refresh.
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                runCatching { BenefitService.getInstance()?.refresh() }
                            }
                        }
                    }
                } catch (ignored: Throwable) {
                    // 提示与刷新过程中的异常不影响支付结果处理
                }
                // Success is reported through the view model with the activity, whereas the
                // failure path calls the activity directly.
                viewModel.onPaymentResult(true, paymentInfo, pActivity)
            } else {
                logPayFailureOf(viewModel, payOptions, loadingState.status, paymentInfo)
                ToastUtil.showText(loadingState.status.displayMessage)
                if (loadingState.status.isRetentionCode) {
                    val resultCode = loadingState.status.code
                    PvLOG.logDebug(
                        "casher_center",
                        "[挽留][入口] 支付失败触发挽留 errorCode=" + resultCode + " isFromPlayer=" + PvPayPageOptions.isFromPlayer(
                            payOptions
                        )
                    )
                    // Entry from the player uses a fixed retain position, and any other entry
                    // takes its position from the options. Null ids and names below are passed as
                    // empty strings.
                    val retainPosition = if (PvPayPageOptions.isFromPlayer(payOptions)) {
                        "play_orderinsert_retain"
                    } else {
                        PvPayPageOptions.getRetainPosition(payOptions)
                    }
                    val interceptRetainInfo = viewModel.buildInterceptRetainInfo(
                        retainPosition, "scene_click_gear",
                        payOptions.lordeRexId ?: "",
                        payOptions.lordeRexName ?: "",
                        payOptions.episodeId ?: "",
                        payOptions.episodeName ?: "",
                        loadingState.status.code, payOptions
                    )
                    viewModel.setPendingRetainInfo(interceptRetainInfo)
                    // The log reads the pending info back. It shows the gear id when some is
                    // stored and a no-retain marker when it is null.
                    val clickPayRetainGear = if (viewModel.getPendingRetainInfo() != null) {
                        viewModel.getPendingRetainInfo()?.gear?.gearId
                    } else {
                        "null(不挽留)"
                    }
                    PvLOG.logDebug("casher_center", "[挽留][结果] 支付失败挽留 clickPayRetainGear=" + clickPayRetainGear)
                }
                // Failure is reported to the activity whether or not a retention code produced
                // retain info.
                pActivity.onPayResult(false, paymentInfo)
            }
        }
    }
}
