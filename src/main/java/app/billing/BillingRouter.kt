/*
 * Implements BillingHandler by forwarding each call to one of two handlers built from the same
 * PvBillingManager. The choice is made again on every call from the client's PRODUCT_DETAILS
 * support.
 */
package app.billing

import android.app.Activity
import app.billing.pricing.Product
import app.billing2.OrderResult
import com.android.billingclient.api.BillingClient
import com.torbedor.read.welriria.billing.impl.PvBillingManager
import com.torbedor.read.welriria.billing.impl.compat.PvBillingCompatV4
import com.torbedor.read.welriria.billing.impl.compat.PvBillingCompatV7

class BillingRouter(billingManager: PvBillingManager) : BillingHandler {

    /**
     * Both handlers are created eagerly at construction and share the manager, but only one of
     * them serves any single call.
     */
    private val compatV4: BillingHandler = PvBillingCompatV4(billingManager)
    private val compatV7: BillingHandler = PvBillingCompatV7(billingManager)

    // 支持 PRODUCT_DETAILS 时使用 V7 实现，否则回退到 V4 实现
    private fun selectHandler(billingClient: BillingClient): BillingHandler =
        if (supportsFeature(billingClient)) compatV7 else compatV4

    /**
     * Asks the client on each call, so any response code other than OK sends that call to the V4
     * handler.
     */
    private fun supportsFeature(billingClient: BillingClient): Boolean {
        return billingClient
            .isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
            .responseCode == BillingClient.BillingResponseCode.OK
    }

    override suspend fun purchase(
        product: Product,
        orderResult: OrderResult,
        billingClient: BillingClient,
        activity: Activity
    ) {
        selectHandler(billingClient).purchase(product, orderResult, billingClient, activity)
    }

    /**
     * Release routes the same way, so it reaches the same handler that purchase and queryProducts
     * used, as long as the client's feature support has not changed.
     */
    override fun release(billingClient: BillingClient) {
        selectHandler(billingClient).release(billingClient)
    }

    override suspend fun queryProducts(
        productIds: List<String>,
        productType: String,
        billingClient: BillingClient
    ) {
        selectHandler(billingClient).queryProducts(productIds, productType, billingClient)
    }
}
