/*
 * Bridges Google Play Billing version 7 into the app's BillingHandler for three jobs: launching a
 * purchase, re-querying one-time purchases on release, and preloading localized prices. A purchase
 * runs through getProductDetail, which polls queryProductDetails up to three times.
 * queryProductDetails turns the asynchronous ProductDetailsCallback into a suspend call. For
 * subscriptions, findOfferToken then picks the offer token before the billing flow opens on the
 * main dispatcher. Outcomes reach callers through billingManager.purchaseState32 rather than
 * return values, and each failure also calls closeConnection. Preloading writes only to the shared
 * PvLocalCurrencyCache maps, keyed through ProductIdHelper.
 */
package com.torbedor.read.welriria.billing.impl.compat

import android.app.Activity
import app.InstallSourceUtil
import app.billing.BillingHandler
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.Product
import app.billing.pricing.ProductIdHelper
import app.billing.pricing.PurchaseResultCode
import app.billing2.OrderResult
import app.billing2.ProductDetailWrapper
import app.tech.ErrorReporter
import app.tech.event.PurchaseProductDetailTechEvent
import app.tech.event.PurchaseResultTechEvent
import app.tech.event.PvPreProductDetailTechEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.billing.impl.PvBillingManager
import com.torbedor.read.welriria.billing.impl.PvLocalCurrencyCache
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Google Play Billing V7 版本适配器
 *
 * 依赖 [PvBillingManager] 持有的状态及方法：
 * - [PvBillingManager.closeConnection] ：连接释放（startPurchase 失败分支调用）
 * - [PvBillingManager.purchasesResponseListener] ：购买查询回调（release 调用）
 */
class PvBillingCompatV7(
    private val billingManager: PvBillingManager
) : BillingHandler {

    /**
     * Results are published only through purchaseState32 and ErrorReporter events, never returned.
     * On failure the state is set before closeConnection, and the method returns without launching
     * any flow.
     */
    override suspend fun purchase(
        product: Product,
        orderResult: OrderResult,
        billingClient: BillingClient,
        activity: Activity
    ) {
        // getProductDetail has already retried and narrowed a multi-item list to the entry whose
        // id matches, so only code and list size are left to check.
        val detailResult = getProductDetail(
            billingClient,
            product.productId,
            product.productType
        )
        //只取唯一的商品详情
        val produceDetails =
            if (detailResult.productDetails.size == 1) detailResult.productDetails[0] else null
        // Both conditions must hold. For example, after three empty polls getProductDetail returns
        // code -2 with an empty list, which lands here. A code of 0 with an empty list would fail
        // as well.
        if (!(detailResult.code == 0 && produceDetails != null)) {
            // The failure event carries the wrapper's code and message, so the polling history
            // built in getProductDetail is reported here.
            ErrorReporter.report(
                PurchaseProductDetailTechEvent(
                    product.eventParams.position,
                    product.rechargeName,
                    product.productType,
                    product.itemId,
                    product.gearToken,
                    product.productId,
                    "failed",
                    orderResult.orderId,
                    orderResult.command,
                    orderResult.profileId,
                    "V7",
                    detailResult.message,
                    detailResult.code,
                    product.schemeId.takeIf { it.isNotEmpty() },
                    product.itemId,
                    product.sourceType,
                    product.subscriptionBenefitType,
                    product.orderSessionId
                )
            )

            // Currency code and real price are sent only when non-empty and positive, and are null
            // otherwise. For example, a realPrice of 0 is reported as null.
            ErrorReporter.report(
                PurchaseResultTechEvent(
                    "failed",
                    orderResult.orderId,
                    "Google",
                    "36",
                    product.productType.toString(),
                    detailResult.code,
                    product.schemeId.takeIf { it.isNotEmpty() },
                    product.itemId,
                    product.eventParams.duanjuId,
                    product.eventParams.duanjuName,
                    product.eventParams.jujiId,
                    product.eventParams.jujiName,
                    "10002",
                    null,
                    null,
                    product.sourceType,
                    product.subscriptionBenefitType,
                    PvLocalCurrencyCache.currencyCode.takeIf { it.isNotEmpty() },
                    if (product.realPrice > 0) product.realPrice else null,
                    product.orderSessionId
                )
            )
            // Setting this state is what lets observers of purchaseState32 end the loading state
            // with the product-detail failure code.
            billingManager.purchaseState32.value = LoadingState.Result(
                PurchaseResultCode.sdkProductDetailFailed,
                paymentInfo = PaymentInfo(
                    product.sourceType,
                    product.rechargeType,
                    product.subscriptionBenefitType
                )
            )
            // Releases the connection before leaving, so the next purchase has to connect again
            // through the manager.
            billingManager.closeConnection()
            return
        }

        // The success event uses an empty message and code 0, matching the values that passed the
        // check above.
        ErrorReporter.report(
            PurchaseProductDetailTechEvent(
                product.eventParams.position,
                product.rechargeName,
                product.productType,
                product.itemId,
                product.gearToken,
                product.productId,
                "success",
                orderResult.orderId,
                orderResult.command,
                orderResult.profileId,
                "V7",
                "",
                0,
                product.schemeId.takeIf { it.isNotEmpty() },
                product.itemId,
                product.sourceType,
                product.subscriptionBenefitType,
                product.orderSessionId
            )
        )

        //构建购买参数
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                // produceDetails is known to be non-null here because the failure branch above
                // returned.
                setProductDetails(produceDetails)
                // Only subscriptions need an offer token; one-time products go ahead with the
                // product details alone.
                if (product.productType == BillingClient.ProductType.SUBS) {
                    val offerToken = findOfferToken(product, produceDetails)
                    // Both null and empty count as missing. findOfferToken returns null when no
                    // offer matches the product's subBasePlanId.
                    if (offerToken.isNullOrEmpty()) {
                        billingManager.purchaseState32.value = LoadingState.Result(
                            PurchaseResultCode.subscribeOfferTokenEmpty,
                            paymentInfo = PaymentInfo(
                                product.sourceType,
                                product.rechargeType,
                                product.subscriptionBenefitType
                            )
                        )
                        billingManager.closeConnection()
                        // apply is inline, so this return leaves purchase itself and no billing
                        // flow is built or launched.
                        return
                    }
                    setOfferToken(offerToken)
                }
            }.build()
        )

        // An orderId longer than 64 characters is skipped, not shortened. For example, a
        // 70-character id sets no profile id. A null profileId sets no account id.
        val billingFlowParams =
            BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).apply {
                //业务方订单ID，长度不超过64时才设置
                orderResult.orderId?.takeIf { it.length <= 64 }
                    ?.let { setObfuscatedProfileId(it) }
                //用户id
                orderResult.profileId?.let {
                    setObfuscatedAccountId(it)
                }
            }.build()
        // The flow is launched with the activity on the main dispatcher. The BillingResult
        // returned by launchBillingFlow is not read here, and the loading state is hidden right
        // after the call.
        withContext(Dispatchers.Main) {
            billingClient.launchBillingFlow(activity, billingFlowParams)
            billingManager.purchaseState32.value = LoadingState.HideLoading
        }
    }

    /**
     * Only in-app purchases are queried. The results go to the manager's shared
     * purchasesResponseListener, which handles them outside this class.
     */
    override fun release(billingClient: BillingClient) {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            billingManager.purchasesResponseListener
        )
    }

    //====以下是GoogleV7的预加载商品逻辑

    override suspend fun queryProducts(
        productIds: List<String>,
        productType: String,
        billingClient: BillingClient
    ) {
        // Any exception thrown anywhere in preloading is caught below and reported with code -1.
        // Entries already written to the caches before the throw stay in place.
        try {
            PvLOG.logDebug("Billing_Manager.V7", "预加载商品详情信息")
            val resultWrapper = queryProductDetails(
                billingClient,
                productType,
                productIds
            )
            // A non-zero code (BillingResponseCode.OK is 0) is reported, and the method stops
            // without touching any cache.
            if (resultWrapper.code != 0) {
                ErrorReporter.report(
                    PvPreProductDetailTechEvent(
                        productType,
                        productIds.toString(),
                        "failed",
                        resultWrapper.message,
                        resultWrapper.code
                    )
                )
                return
            }
            val productDetails = resultWrapper.productDetails ?: return
            productDetails.forEach { detail ->
                PvLOG.logWarn(
                    "Billing_Manager.V7_detail",
                    "[sku] ${detail.productId} ${detail.productType}"
                )
                // Only INAPP and SUBS details are cached; any other product type is skipped.
                when (detail.productType) {
                    BillingClient.ProductType.INAPP -> {
                        PvLOG.logDebug(
                            "Billing_Manager.V7_detail",
                            "[sku] [内购] ${detail.productId}，对应plan本地化价格: ${detail.oneTimePurchaseOfferDetails?.formattedPrice}"
                        )
                        val sourceType = 1050
                        // The same key, built by ProductIdHelper from the fixed source type and
                        // the product id, is used for the symbol, rate and benchmark lookups
                        // below.
                        val productIdKey =
                            ProductIdHelper.buildProductId(sourceType, detail.productId)
                        // The formatted price is always stored. A rate is stored only for a
                        // positive amount. For example, 4_990_000 micros gives 4.99.
                        detail.oneTimePurchaseOfferDetails?.let { offer ->
                            PvLocalCurrencyCache.currencySymbols[productIdKey] =
                                offer.formattedPrice

                            // 价格大于0时缓存精确价格
                            if (offer.priceAmountMicros > 0) {
                                val exchangeRate =
                                    offer.priceAmountMicros.toDouble() / 1_000_000
                                PvLocalCurrencyCache.exchangeRates[productIdKey] = exchangeRate
                            }

                            // The benchmark is set only while it is still 0f. Once a floatCache
                            // entry is found, later products skip this block.
                            if (PvLocalCurrencyCache.usdBenchmarkPrice == 0f) {
                                if (offer.priceAmountMicros > 0) {

                                    // The stored value is divided by 100. For example, 499f
                                    // becomes 4.99f. With no entry for this key the benchmark
                                    // stays 0f, and the next positive-priced product tries again.
                                    PvLocalCurrencyCache.floatCache[productIdKey]?.let {
                                        PvLocalCurrencyCache.usdBenchmarkPrice = it / 100f
                                    }


                                    // The raw price triple is logged only once the install source
                                    // has been resolved.
                                    if (InstallSourceUtil.sourceResolved) {
                                        PvLOG.logError(
                                            "Billing_LocalCurrency",
                                            "priceAmountMicros：${offer.priceAmountMicros}  formattedPrice：${offer.formattedPrice}  priceCurrencyCode: ${offer.priceCurrencyCode}"
                                        )
                                    }

                                    // This runs for every positive-priced one-time product
                                    // processed while the benchmark is still 0f, not just the
                                    // first one.
                                    PvLocalCurrencyCache.onGoogleLocalCurrencyInit(
                                        offer.priceAmountMicros,
                                        offer.formattedPrice,
                                        offer.priceCurrencyCode
                                    )
                                }

                            }
                        }

                    }

                    // Every offer of the subscription is cached. A non-empty offerId marks an
                    // offer tier, and a missing offerId marks the base plan itself.
                    BillingClient.ProductType.SUBS -> {
                        PvLOG.logDebug(
                            "Billing_Manager.V7_detail",
                            "[sku] [订阅] ${detail.productId}，对应有plan: ${detail.subscriptionOfferDetails?.size ?: 0} 个"
                        )
                        //遍历这个商品下面的所有优惠方案
                        detail.subscriptionOfferDetails?.forEach { offerDetail ->
                            //判断是不是优惠档位
                            val isOfferTier = !offerDetail.offerId.isNullOrEmpty()
                            //获取在售阶段(本地化货币符号)
                            val pricingPhases = offerDetail.pricingPhases
                            // Only the first pricing phase is used for display. For an offer tier
                            // this is the offer's own first phase, which may carry a zero price.
                            val formattedPrice = pricingPhases.pricingPhaseList[0].formattedPrice
                            PvLOG.logInfo(
                                "Billing_Manager.V7_detail",
                                "[sku] [订阅] ${detail.productId}，对应plan-id: ${offerDetail.basePlanId} 是否优惠档位：$isOfferTier 本地化价格：$formattedPrice"
                            )
                            // Offer tiers get keys from buildOfferPlanKey. Because of the
                            // containsKey check, the first offer written for a key keeps its
                            // entry, including across repeated preloads.
                            if (isOfferTier) {

                                val sourceType = 1060
                                //如果有优惠档位 用优惠档位作为key
                                val offerPlanKey = ProductIdHelper.buildOfferPlanKey(
                                    sourceType,
                                    detail.productId,
                                    offerDetail.basePlanId
                                )
                                // 仅存储优惠 Offer 的货币符号和精确价格（不覆盖已有的 key）
                                if (!PvLocalCurrencyCache.currencySymbols.containsKey(offerPlanKey)) {
                                    // The symbol and the phase are stored together, so the
                                    // zero-price pass below can read the phase for each offer key
                                    // written here.
                                    PvLocalCurrencyCache.currencySymbols[offerPlanKey] = formattedPrice
                                    PvLocalCurrencyCache.pricingPhases[offerPlanKey] =
                                        pricingPhases.pricingPhaseList[0]
                                    // 同时缓存优惠 Offer 的精确价格
                                    if (pricingPhases.pricingPhaseList[0].priceAmountMicros > 0) {
                                        PvLocalCurrencyCache.exchangeRates[offerPlanKey] =
                                            pricingPhases.pricingPhaseList[0].priceAmountMicros.toDouble() / 1_000_000
                                    }
                                }
                            } else {

                                // Base plans, unlike offers, overwrite their entries on every
                                // preload, so their prices stay current.
                                val sourceType = 1060
                                //如果没有优惠档位，用基础plan
                                val productPlanKey = ProductIdHelper.buildProductId(
                                    sourceType,
                                    detail.productId,
                                    offerDetail.basePlanId
                                )
                                PvLocalCurrencyCache.currencySymbols[productPlanKey] = formattedPrice
                                PvLocalCurrencyCache.pricingPhases[productPlanKey] =
                                    pricingPhases.pricingPhaseList[0]
                                if (pricingPhases.pricingPhaseList[0].priceAmountMicros > 0) {
                                    PvLocalCurrencyCache.exchangeRates[productPlanKey] =
                                        pricingPhases.pricingPhaseList[0].priceAmountMicros.toDouble() / 1_000_000
                                }
                            }
                        }
                    }
                }
            }
            // 没有有效价格的优惠档位，用对应基础方案的货币符号拼接 "0" 作为展示价格
            val currencySymbols = PvLocalCurrencyCache.currencySymbols
            // filter copies the entries into a new map, so writing back into currencySymbols
            // inside the loop does not disturb the iteration.
            if (!currencySymbols.isNullOrEmpty()) {
                val offerPlanSymbols = currencySymbols.filter { ProductIdHelper.isOfferPlanKey(it.key) }
                for ((key, _) in offerPlanSymbols) {
                    val phase = PvLocalCurrencyCache.pricingPhases[key]
                    // A missing phase counts as zero. For example, an offer key whose base symbol
                    // is "USD5.99" gets "USD0", because the regex keeps the leading non-digits.
                    // With no base entry the symbol becomes "".
                    if ((phase?.priceAmountMicros ?: 0L) <= 0L) {
                        val baseSymbol = currencySymbols[ProductIdHelper.stripOfferPlanKey(key)]
                        PvLocalCurrencyCache.currencySymbols[key] =
                            baseSymbol?.let { Regex("(\\D+).*").replace(it) { m -> formatGroupWithZero(m) } } ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            // The exception message is reported with code -1, the same shape as the query-failure
            // event above.
            e.printStackTrace()
            ErrorReporter.report(
                PvPreProductDetailTechEvent(
                    productType,
                    productIds.toString(),
                    "failed",
                    e.message.toString(),
                    -1
                )
            )
        }
    }

    // ====== 以下是内部私有方法 ======

    /** 按商品ID查询单个商品详情，最多轮询3次，每次间隔1秒 */
    private suspend fun getProductDetail(
        billingClient: BillingClient,
        productId: String,
        productType: String
    ): ProductDetailWrapper {
        // Collects one diagnostic fragment per failed attempt for the final error message.
        var resultDesc = "查询${productId}详情:"
        // At most three queries are made, with a 1 second delay after each miss. The delay also
        // follows the third miss, so a total failure takes about three seconds.
        repeat(3) {
            val list = listOf(productId)
            val result = queryProductDetails(billingClient, productType, list)
            // A single result is returned as-is, without comparing its productId to the one
            // requested.
            if (result.productDetails.size == 1) {
                //查询到了唯一的商品
                return result
            }
            if (result.productDetails.size == 0) {
                //查询到了空的商品
                resultDesc += ",${result.code}:${result.message}:返回list为空"
            } else {
                var arrStr = ""
                //查询到多个商品，取与productId一致的那个
                val firstOrNull = result.productDetails.firstOrNull { detail ->
                    arrStr += " , ${detail.productId}"
                    detail.productId == productId
                }
                if (firstOrNull != null) {
                    // copy keeps the response code and message and narrows the list to the
                    // matching detail, which satisfies the size check in purchase.
                    return result.copy(productDetails = listOf(firstOrNull))

                }
                resultDesc += ",${result.code}:${result.message}:返回的list是${arrStr}"
            }
            delay(1000)
        }
        // Code -2 marks exhausted polling. The message holds all three attempts' codes and
        // messages.
        return ProductDetailWrapper(-2, "三次轮询都没有查到:$resultDesc", emptyList())
    }

    /**
     * The first offer on the target base plan that has an offerId wins. Without one, the token of
     * the last matching base-plan entry is used. For example, with [A base, A offer X] and target
     * A, X's token is returned. With no entry on A the result is null.
     */
    private fun findOfferToken(
        product: Product,
        produceDetails: ProductDetails
    ): String? {
        var firstPlanToken: String? = null //基础计划
        val targetBasePlanId = product.subBasePlanId
        val subscriptionOfferDetails = produceDetails.subscriptionOfferDetails
        // A null or empty offer list yields null, which purchase turns into
        // subscribeOfferTokenEmpty.
        if (subscriptionOfferDetails.isNullOrEmpty()) {
            PvLOG.logDebug("Billing_Manager.V7", "商品详情中 subscriptionOfferDetails 为空")
            return null
        }
        //购买的plan对应的优惠档位
        val offerDetail = subscriptionOfferDetails.firstOrNull {
            //如果是想买的基础方案
            if (it.basePlanId == targetBasePlanId) {
                //如果购买的是优惠方案 有档位offer
                if (!it.offerId.isNullOrEmpty()) {
                    PvLOG.logDebug(
                        "Billing_Manager.V7",
                        "获取到优惠方案：对应基础方案ID：${it.basePlanId}，优惠方案ID：${it.offerId}"
                    )
                    return@firstOrNull true
                }
                PvLOG.logDebug("Billing_Manager.V7", "获取到基础方案：${it.basePlanId}")
                firstPlanToken = it.offerToken
            }
            false
        }
        //如果有优惠档位就用优惠档位，没有就用基础订阅
        return offerDetail?.offerToken ?: firstPlanToken
    }

    /** 取 MatchResult 中的组1拼接 "0"（如 "USD5.99" → "USD0"） */
    private fun formatGroupWithZero(m: MatchResult): CharSequence = "${m.groupValues[1]}0"

    /**
     * The continuation is resumed on every path. Early exits return -1 when the client is not
     * ready, 5 for an empty id list, and -1 when the call throws. The isActive checks skip
     * resuming a continuation that has already been cancelled.
     */
    private suspend fun queryProductDetails(
        billingClient: BillingClient,
        productType: String,
        productIdList: List<String>
    ): ProductDetailWrapper = suspendCancellableCoroutine { cont ->
        // 检查BillingClient是否可用
        if (!billingClient.isReady) {
            PvLOG.logWarn("Billing_Manager.V7", "BillingClient未准备就绪，无法查询商品详情")
            if (cont.isActive) {
                cont.resume(
                    ProductDetailWrapper(-1, "BillingClient not ready", emptyList())
                )
            }
            return@suspendCancellableCoroutine
        }

        // 检查商品ID列表是否为空
        if (productIdList.isEmpty()) {
            PvLOG.logWarn("Billing_Manager.V7", "商品ID列表为空")
            if (cont.isActive) {
                cont.resume(
                    ProductDetailWrapper(5, "PvEmpty product ID list", emptyList())
                )
            }
            return@suspendCancellableCoroutine
        }

        // Every requested id shares the single productType, so one call cannot mix one-time and
        // subscription products.
        val params = buildQueryParams(productIdList, productType)
        PvLOG.logDebug(
            "Billing_Manager.V7",
            "查询商品详情 productType=$productType, productIdList=$productIdList"
        )

        try {
            // From here on, ProductDetailsCallback alone resumes the continuation when Play
            // responds.
            billingClient.queryProductDetailsAsync(params, ProductDetailsCallback(cont))
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("Billing_Manager.V7", "调用queryProductDetailsAsync时发生异常", e)
            if (cont.isActive) {
                cont.resume(
                    ProductDetailWrapper(-1, "Exception in API call: ${e.message}", emptyList())
                )
            }
        }
    }

    /**
     * Builds one query entry per id for buildQueryParams.
     */
    private fun buildProduct(productId: String, productType: String) =
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(productType)
            .build()

    private fun buildQueryParams(productIdList: List<String>, productType: String) =
        QueryProductDetailsParams.newBuilder()
            .setProductList(productIdList.map { buildProduct(it, productType) })
            .build()

    /**
     * 查询商品详情回调处理器
     */
    private class ProductDetailsCallback(
        private val cont: CancellableContinuation<ProductDetailWrapper>
    ) : ProductDetailsResponseListener {

        // Responses that arrive after cancellation are dropped. Only OK passes the returned list
        // through. Every other code is passed on unchanged with an empty list and a message that
        // includes the debug text. Any exception raised while handling the response resumes with
        // -1.
        override fun onProductDetailsResponse(
            billingResult: BillingResult,
            productDetailsList: List<ProductDetails>
        ) {
            PvLOG.logDebug(
                "Billing_Manager.V7",
                "查询商品详情回调 billingResult=$billingResult;productDetailsList:$productDetailsList"
            )

            if (!cont.isActive) {
                PvLOG.logDebug("Billing_Manager.V7", "Continuation已取消，忽略回调")
                return
            }

            try {
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        PvLOG.logDebug(
                            "Billing_Manager.V7",
                            "查询商品详情成功，获取到${productDetailsList.size}个有效商品"
                        )
                        cont.resume(
                            ProductDetailWrapper(
                                billingResult.responseCode,
                                "success",
                                productDetailsList
                            )
                        )
                    }

                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                        PvLOG.logError("Billing_Manager.V7", "Google Play服务连接断开")
                        cont.resume(
                            ProductDetailWrapper(
                                billingResult.responseCode,
                                "Service disconnected: ${billingResult.debugMessage}",
                                emptyList()
                            )
                        )
                    }

                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        PvLOG.logError("Billing_Manager.V7", "Google Play服务不可用")
                        cont.resume(
                            ProductDetailWrapper(
                                billingResult.responseCode,
                                "Google Play billing unavailable: ${billingResult.debugMessage}",
                                emptyList()
                            )
                        )
                    }

                    BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                        PvLOG.logError("Billing_Manager.V7", "网络错误")
                        cont.resume(
                            ProductDetailWrapper(
                                billingResult.responseCode,
                                "Network error: ${billingResult.debugMessage}",
                                emptyList()
                            )
                        )
                    }

                    else -> {
                        PvLOG.logError(
                            "Billing_Manager.V7",
                            "查询商品详情失败: ${billingResult.responseCode}, ${billingResult.debugMessage}"
                        )
                        cont.resume(
                            ProductDetailWrapper(
                                billingResult.responseCode,
                                "Query failed: ${billingResult.debugMessage}",
                                emptyList()
                            )
                        )
                    }
                }
            } catch (e: Throwable) {
                PvLOG.logErrorWithThrowable("Billing_Manager.V7", "处理查询结果时发生异常", e)
                cont.resume(
                    ProductDetailWrapper(
                        -1,
                        "Exception in result processing: ${e.message}",
                        emptyList()
                    )
                )
            }
        }
    }

    companion object
}
