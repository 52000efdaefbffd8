/*
 * Defines the billing operations that work on a given BillingClient, where purchase and
 * queryProducts suspend and release does not. BillingRouter implements it by delegating to a
 * handler chosen per client.
 */
package app.billing

import android.app.Activity
import app.billing.pricing.Product
import app.billing2.OrderResult
import com.android.billingclient.api.BillingClient

interface BillingHandler {

    suspend fun purchase(
        product: Product,
        orderResult: OrderResult,
        billingClient: BillingClient,
        activity: Activity
    )

    fun release(billingClient: BillingClient)

    suspend fun queryProducts(
        productIds: List<String>,
        productType: String,
        billingClient: BillingClient
    )
}
