package com.torbedor.read.welriria.billing.impl

import com.android.billingclient.api.Purchase

/**
 * 将 Google purchase 作为补偿通知订单，并上报补偿结果。
 */
internal suspend fun PvBillingManager.compensatePurchases(purchases: List<Purchase>) {
    // Any exception, coroutine cancellation included, is reported as a failed compensation and
    // never rethrown.
    try {
        PvOrderRepo().notifyPurchases(purchases)
        reportPurchaseEventEntry(
            purchases,
            "success",
            "google_compensate"
        )
    } catch (e: Exception) {
        e.printStackTrace()
        reportPurchaseEventEntry(
            purchases,
            "failed",
            "google_compensate"
        )
    }
}
