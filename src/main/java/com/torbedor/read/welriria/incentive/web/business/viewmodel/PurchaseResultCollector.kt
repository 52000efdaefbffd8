/*
 * Collects the LoadingState values of a purchase flow and turns each into one onResult(isSuccess,
 * isLoading, info) call. Show and hide loading states report only the loading flag, with an empty
 * PaymentInfo. On a result whose order status poll is OK, it refreshes OperationManager,
 * increments the top-up count and records the charge time. On other results it shows a toast and
 * forwards retention codes to onCodeCallback. Nothing is handled once the activity is finishing or
 * destroyed.
 */
package com.torbedor.read.welriria.incentive.web.business.viewmodel

import androidx.fragment.app.FragmentActivity

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.main.impl.view.NotificationPermissionGuide

import kotlinx.coroutines.flow.FlowCollector

import operation.tab.OperationManager

import app.ToastUtil
import app.grade.model.UserBehaviorPrefs

import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo

/**
 * 支付结果收集器
 */
internal class PurchaseResultCollector(
    private val activity: FragmentActivity,
    private val onResult: (isSuccess: Boolean, isLoading: Boolean, result: PaymentInfo) -> Unit,
    private val onCodeCallback: ((Int) -> Boolean)?
) : FlowCollector<LoadingState> {

    override suspend fun emit(value: LoadingState) {
        handlePurchaseResult(value)
    }

    private suspend fun handlePurchaseResult(purchaseResult: LoadingState) {
        // Values arriving after the activity is finishing or destroyed are dropped with no
        // callback and no toast.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        PvLOG.logDebug("PvPayViewModel", "purchaseResult：$purchaseResult")
        when (purchaseResult) {
            is LoadingState.ShowLoading -> {
                onResult(false, true, PaymentInfo())
            }

            is LoadingState.HideLoading -> {
                onResult(false, false, PaymentInfo())
            }

            is LoadingState.Result -> {
                PvLOG.logDebug(
                    "PvPayViewModel",
                    "支付结果码：${purchaseResult.status.code}, 支付信息：${purchaseResult.status.msg}"
                )
                // Success is decided only by isOrderStatusPollOk, so any other status goes through
                // the failure branch.
                if (purchaseResult.status.isOrderStatusPollOk) {
                    OperationManager.Manager?.refresh()
                    UserBehaviorPrefs.incrementTopUpCount()
                    PvLOG.logDebug("PvPayViewModel", "pay success")
                    // onResult runs before recordChargeTime, so the charge time is recorded after
                    // the caller has handled success.
                    onResult(true, false, purchaseResult.paymentInfo)
                    NotificationPermissionGuide.recordChargeTime()
                } else {
                    // 支付失败
                    ToastUtil.showText(purchaseResult.status.displayMessage)
                    // The Boolean returned by onCodeCallback is ignored, and a null callback is
                    // skipped.
                    if (purchaseResult.status.isRetentionCode) {
                        onCodeCallback?.invoke(purchaseResult.status.code)
                    }
                    // Every failure reports isSuccess false together with the result's
                    // paymentInfo, after the toast.
                    onResult(false, false, purchaseResult.paymentInfo)
                }
            }

            else -> {}
        }
    }
}
