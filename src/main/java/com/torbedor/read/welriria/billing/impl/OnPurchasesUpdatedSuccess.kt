package com.torbedor.read.welriria.billing.impl

import com.android.billingclient.api.Purchase
import com.torbedor.read.welriria.PvLOG
import app.billing.pricing.LoadingState

/**
 * Google 购买成功回调的处理：
 * 显示 loading，通知订单，成功时开始轮询订单，否则清空当前商品和订单结果。
 */
suspend fun PvBillingManager.onPurchasesUpdatedSuccess(purchases: List<Purchase>) {
    PvLOG.logDebug(
        "Billing_Manager",
        "购买成功： $purchases"
    )
    
    /** 显示loading */
    purchaseState.value = LoadingState.ShowLoading
    
    // 通知订单
    val success = notifyOrder(
        purchases
    )
    // The Google loop starts only when notifying the order succeeds.
    if (success) {
        // 通知成功，开启轮询订单流程
        val verifierId: String? = purchases[0].accountIdentifiers?.obfuscatedProfileId
        startLoopOrder(
            verifierId,
            "Google",
            36
        )
    } else {
        // Cleared so that a failed notification leaves no stale product or order for later
        // callbacks.
        currentProduct = null
        currentOrderResult = null
    }
}
