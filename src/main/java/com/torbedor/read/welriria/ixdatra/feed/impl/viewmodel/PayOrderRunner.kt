package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import androidx.fragment.app.FragmentActivity
import app.billing.pricing.BillingProvider
import app.billing.pricing.Product

// Starts the purchase and then follows the provider's purchase states; the collection never completes.
internal class PayOrderRunner(
    private val activity: FragmentActivity,
    private val product: Product,
    private val endPurchase: (Boolean) -> Unit,
) {
    suspend fun run() {
        val provider = BillingProvider.getProvider()
        // A null provider skips both purchase and collection, so endPurchase is never called.
        provider?.purchaseProduct(activity, product)
        // Each later Result2 calls endPurchase again.
        provider?.productFlow?.collect(PayResultCollector(activity, endPurchase))
    }
}
