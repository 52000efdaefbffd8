package com.torbedor.read.welriria.billing.impl

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.CompletableDeferred

/**
 * 内部 BillingClientStateListener 实现。
 * 监听 Google Billing 连接状态变化，并通过 deferred 返回连接结果。
 */
class BillingSetupListener(
    private val deferred: CompletableDeferred<BillingResult>,
    private val manager: PvBillingManager
) : BillingClientStateListener {

    /**
     * Once disconnected, the manager holds no client, and code reading billingClient sees null.
     */
    override fun onBillingServiceDisconnected() {
        PvLOG.logDebug("Billing_Manager", "onBillingServiceDisconnected")
        manager.billingClient = null
    }

    /**
     * Only the setup result reaches deferred; a later disconnect clears billingClient and does not
     * touch deferred.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        PvLOG.logDebug(
            "Billing_Manager",
            "onBillingSetupFinished billingResult = $billingResult"
        )
        deferred.complete(
            billingResult
        )
    }
}
