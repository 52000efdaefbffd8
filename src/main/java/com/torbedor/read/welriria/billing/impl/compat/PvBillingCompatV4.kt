/*
 * Drives Google Play purchases and price lookups through the SkuDetails-based BillingClient API on
 * behalf of BillingHandler. A purchase first resolves its SkuDetails through getSkuDetail, which
 * retries querySkuDetails, a coroutine wrapper that SkuDetailsListener resumes with the query
 * result. The lookup outcome is reported as a tech event. The code then either publishes a failure
 * state and closes the connection, or launches the billing flow on the main thread. queryProducts
 * uses the same wrapper to fill the shared PvLocalCurrencyCache maps per SKU, and purchase
 * outcomes reach callers through billingManager.purchaseState32 rather than return values.
 */
package com.torbedor.read.welriria.billing.impl.compat

import android.app.Activity
import app.billing.BillingHandler
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.Product
import app.billing.pricing.PurchaseResultCode
import app.billing2.OrderResult
import app.tech.event.PurchaseProductDetailTechEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.billing.impl.PvBillingManager
import com.torbedor.read.welriria.billing.impl.PvLocalCurrencyCache
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tracking.ErrorReporter

class PvBillingCompatV4(
    private val billingManager: PvBillingManager
) : BillingHandler {

    override suspend fun purchase(
        product: Product,
        orderResult: OrderResult,
        billingClient: BillingClient,
        activity: Activity
    ) {
        val skuDetails = getSkuDetail(billingClient, product.productId, product.productType)
        // The event is reported for both outcomes, before branching; cashierId becomes null when
        // schemeId is empty.
        val success = if (skuDetails == null) "failed" else "success"
        val reportParam = product.eventParams
        ErrorReporter.report(
            PurchaseProductDetailTechEvent(
                reportParam.position,
                product.rechargeName,
                product.productType,
                product.itemId,
                product.gearToken,
                product.productId,
                success,
                orderResult.orderId,
                orderResult.command,
                orderResult.profileId,
                "V4",
                cashierId = product.schemeId.takeIf { it.isNotEmpty() },
                gearId = product.itemId,
                sourceType = product.sourceType,
                subscriptionBenefitType = product.subscriptionBenefitType,
                orderSessionId = product.orderSessionId
            )
        )
        if (skuDetails == null) {
            // On a failed lookup the state carries sdkProductDetailFailed and the connection is
            // closed, and the early return keeps the billing flow from launching.
            billingManager.purchaseState32.value = LoadingState.Result(
                PurchaseResultCode.sdkProductDetailFailed,
                PaymentInfo(product.sourceType, product.rechargeType,product.subscriptionBenefitType)
            )
            billingManager.closeConnection()
            return
        }
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .apply {
                    orderResult.profileId?.let {
                        if (it.length <= 64) {
                            // profileId超过64个字符时不设置
                            setObfuscatedProfileId(it)
                        }
                    }
                    orderResult.orderId?.let {
                        setObfuscatedAccountId(it)
                    }
                }.build()

        // The loading indicator is hidden as soon as the flow is launched, not when the purchase
        // finishes.
        withContext(Dispatchers.Main) {
            billingClient.launchBillingFlow(activity, billingFlowParams)
            billingManager.purchaseState32.value = LoadingState.HideLoading
        }
    }

    /**
     * 查询单个商品在GooglePlay的商品详情
     *
     * querySkuDetailsAsync重试3次，每次等待1秒。
     */
    private suspend fun getSkuDetail(billingClient: BillingClient, skuId: String, skuType: String): SkuDetails? {
        // Worked case: three consecutive failures mean three queries and three one-second delays,
        // because the delay also follows the last attempt, so null comes back after about 3 s.
        val maxRetryCount = 3 // 最大重试次数
        val retryDelayMillis = 1000L // 重试间隔毫秒数
        var currentCount = 0

        // 重试逻辑
        while (currentCount < maxRetryCount) {
            val skuDetails = querySkuDetails(billingClient, false, skuType, listOf(skuId))
            // Only a list with exactly one entry counts as success; null, empty (client not ready
            // or error response) or multiple entries all trigger another attempt.
            if (skuDetails?.size == 1) {
                return skuDetails[0]
            }
            delay(retryDelayMillis)
            currentCount++
        }
        return null
    }

    override fun release(billingClient: BillingClient) {
        // Release queries in-app purchases with the manager's listener instead of ending the
        // client connection.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, billingManager.purchasesResponseListener)
    }

    override suspend fun queryProducts(skuIds: List<String>, skuType: String, billingClient: BillingClient) {
        try {
            val skuDetailsList = querySkuDetails(billingClient, true, skuType, skuIds)
            skuDetailsList?.forEach { skuDetails ->
                PvLocalCurrencyCache.currencySymbols[skuDetails.sku] = skuDetails.price
                // Micros convert to units, for example 4990000 becomes 4.99. A zero or negative
                // amount is skipped, leaving any earlier rate in place.
                if (skuDetails.priceAmountMicros > 0) {
                    val price1 = skuDetails.priceAmountMicros / 1000000.0
                    PvLocalCurrencyCache.exchangeRates[skuDetails.sku] = price1
                }
            }
        } catch (e: Exception) {
            // Exceptions are only printed, so the caches may be left partly filled.
            e.printStackTrace()
        }
    }

    /**
     * @param isPrefetch 是否为预加载查询
     * @param skuType 商品类型
     * @param skuIdList 商品ID, 包含订阅和一次性的商品ID
     */
    private suspend fun querySkuDetails(billingClient: BillingClient, isPrefetch: Boolean, skuType: String, skuIdList: List<String>): List<SkuDetails>? = suspendCancellableCoroutine { continuation ->
        val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skuIdList)
                .build()
        // 检查是否已经连接到BillingClient
        if (billingClient.isReady) {
            PvLOG.logDebug("Billing_Manager.V4", "查询商品详情 productType = ${skuType}， productIdList = ${ skuIdList}")
            // The coroutine stays suspended until SkuDetailsListener resumes it.
            billingClient.querySkuDetailsAsync(skuDetailsParams, SkuDetailsListener(continuation))
        } else {
            // 未连接，返回空列表
            PvLOG.logDebug("Billing_Manager.V4", "查询商品详情失败")
            // A client that is not ready resumes immediately with an empty list, which
            // getSkuDetail treats as a failure and retries. The isActive check and runCatching
            // keep a resume on a cancelled or already-resumed continuation from throwing.
            if (continuation.isActive) {
                runCatching {  continuation.resume(emptyList(), null) }
            }

        }
    }

    /**
     *  查询商品详情Listener类
     */
    private class SkuDetailsListener(private val continuation: CancellableContinuation<List<SkuDetails>?>): SkuDetailsResponseListener {
        /**
         * @param billingResult 结果
         * @param list 查询的商品信息集合。
         */
        override fun onSkuDetailsResponse(billingResult: BillingResult, list: MutableList<SkuDetails>?) {
            PvLOG.logDebug("Billing_Manager.V4", "查询商品详情回调 $billingResult")
            // A response arriving after cancellation is dropped.
            if (continuation.isActive) {
                // OK passes the list through even if it is null. Any other code becomes an empty
                // list, so callers cannot tell an error from an empty query.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    runCatching {
                        PvLOG.logDebug("Billing_Manager.V4", "查询商品详情成功")
                        continuation.resume(list, null)
                    }
                } else {
                    // 失败逻辑处理
                    runCatching {
                        PvLOG.logDebug("Billing_Manager.V4", "查询商品详情失败")
                        continuation.resume(emptyList(), null)
                    }
                }
            }
        }
    }

    companion object
}
