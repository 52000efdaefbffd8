/*
 * Runs in-app payments for a BillingProvider. purchaseProduct creates a server order, then either
 * connects a Google Play BillingClient and hands the purchase to orderHandler, or passes the order
 * to thirdPayManager. Google results arrive in purchasesUpdatedListener, which filters callbacks
 * by the active owner instance and by a duplicate signature, notifies the server, and then polls
 * order status through startLoopOrder. Each step publishes a LoadingState on purchaseState32, and
 * currentProduct and currentOrderResult carry the in-flight purchase from launch to callback until
 * a final result clears them. initBilling with purchasesResponseListener re-notifies
 * unacknowledged purchases, and fetchPriceMap prefetches SKU prices into PvLocalCurrencyCache,
 * each through a fresh initBillingClient connection that ends any client held before.
 */
package com.torbedor.read.welriria.billing.impl

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.withResumed
import app.AppLaunchInfo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.billing.impl.third.PvThirdPayBaseManager
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import app.billing.BillingRouter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.billing2.BillingClientState
import app.billing2.BillingState
import app.billing2.BillingStatusState
import app.billing2.OrderResult
import app.billing2.OrderStatus
import app.billing.pricing.BillingProvider
import app.billing.pricing.ExchangeRate
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseResultCode
import app.billing.pricing.Product
import app.tech.event.PurchaseGoogleCallbackTechEvent
import app.tech.event.PurchaseCreateOrderTechEvent
import app.tech.event.PurchaseGoogleServiceTechEvent
import app.tech.event.PurchaseStartTechEvent
import app.tech.event.PurchaseNotifyTechEvent
import app.tech.event.PurchaseResultTechEvent
import app.tech.event.PvBillingInAppMsgShowResultTrace
import app.tech.event.PvExchangeRateTrace
import app.tech.event.PvPreProductDetailTechEvent
import app.tech.event.PvSkuTrace
import account.MineProvider

@Module("billing_module")
@Route(path = "/main/billing_module/provider_billing")
class PvBillingManager : BillingProvider {

    /**
     * Set only after initBillingClient gets an OK setup result. It is cleared at the start of
     * every initBillingClient call, on a service disconnect, and when closeConnection ends a ready
     * client.
     */
    private var billingClient: BillingClient? = null

    /** 最近一次处理过的购买签名（token+state+ack），用于去重重复回调 */
    private var lastPurchaseSignature: String? = null

    /**
     * Set to true by initBilling and never reset in this class, so once compensation has been
     * triggered, every later purchasesResponseListener callback also closes the connection.
     */
    private var compensationStarted = false

    /**
     * Volatile because it is written on IO coroutines and read on the Billing callback thread. It
     * is set just before the hand-off to Google or third-party payment and set back to null
     * whenever a flow reaches a final result.
     */
    @Volatile
    private var currentProduct: Product? = null

    @Volatile
    private var currentOrderResult: OrderResult? = null

    /** 实例标识，用于区分处理购买回调的 owner 实例 */
    private val instanceId = System.identityHashCode(this)

    /**
     * Used to hand over a freshly connected client, to launch the Google purchase flow, and to
     * query product details.
     */
    private val orderHandler = BillingRouter(this)
    /**
     * Receives orders whose recharge type is 45, 54, or starts with 133 or 140, as dispatched in
     * purchaseProduct.
     */
    private val thirdPayManager = PvThirdPayBaseManager(this)

    /**
     * Starts as Init and is overwritten with ShowLoading or a Result at each step. Being a
     * StateFlow, assigning a value equal to the current one is not delivered to collectors again.
     */
    val purchaseState32 = MutableStateFlow<LoadingState>(LoadingState.Init)
    /**
     * Read-only view returned by productFlow, so outside code cannot write the state through it.
     */
    private val purchaseState = purchaseState32.asStateFlow()

    /**
     * Only an OK response with a non-empty list goes on. Already acknowledged purchases are
     * dropped, and the rest are re-notified on a global IO coroutine so the callback thread is not
     * held by the network call.
     */
    val purchasesResponseListener = PurchasesResponseListener { billingResult, purchases ->
        PvLOG.logDebug("Billing_Manager", "订单补偿回调：${this@PvBillingManager}, $billingResult, $purchases")
        // When initBilling started this compensation run, the client it opened is closed as soon
        // as the purchases result arrives.
        if (compensationStarted) {
            closeConnection()
        }
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
            // For example, three returned purchases with one unacknowledged lead to a compensation
            // notify for that single purchase.
            val unAckList = purchases.filter { !it.isAcknowledged } // 过滤未确认的购买记录
            if (unAckList.isNotEmpty()) {
                GlobalScope.launch(Dispatchers.IO) { compensatePurchases(unAckList) }
            }
        }
    }

    /**
     * Default listener for every client that initBillingClient builds without an explicit
     * listener.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        val ownerId = activeOwnerId
        // 只处理当前活跃 owner 实例的购买回调
        if (ownerId != null && ownerId != instanceId) {
            PvLOG.logWarn(
                "Billing_Manager",
                "忽略非owner实例的购买回调: 活跃owner=$ownerId, current=$instanceId, result=$billingResult"
            )
            return@PurchasesUpdatedListener
        }
        PvLOG.logDebug(
            "Billing_Manager",
            "购买回调: ${this@PvBillingManager} , $billingResult, $purchases, 活跃owner=$ownerId, current=$instanceId"
        )
        // The connection is closed before anything else is done, so each new purchase needs its
        // own initBillingClient.
        closeConnection()
        // Null purchases count as an empty list, so two identical empty callbacks in a row share
        // one signature and the second is dropped.
        if (isDuplicatePurchase(purchases ?: emptyList())) {
            return@PurchasesUpdatedListener
        }
        // Snapshots are taken once because the fields are volatile and can be cleared by another
        // coroutine during the checks below.
        val product = currentProduct
        val orderResult = currentOrderResult
        val orderId = orderResult?.orderId
            ?: purchases?.firstOrNull()?.accountIdentifiers?.obfuscatedProfileId
        val productId = product?.productId
            ?: purchases?.firstOrNull()?.products?.firstOrNull()
        // An empty scheme ID is reported as null rather than as an empty string.
        val planId = product?.schemeId?.takeIf { it.isNotEmpty() }
        val gearId = product?.itemId
        PvLOG.logDebug(
            "Billing_Manager",
            "Verify Purchase Callback IDs -> orderId: $orderId, productId: $productId, planId: $planId, gearId: $gearId"
        )
        // Flattens every product ID of every purchase. For example, purchases with [a] and [b, c]
        // give the string [a, b, c].
        val productIds = mutableListOf<String>().apply {
            purchases?.forEach { addAll(it.products) }
        }.toList().toString()
        PurchaseGoogleCallbackTechEvent(
            billingResult.responseCode,
            purchases?.size ?: 0,
            productIds,
            product?.orderSessionId,
            orderId,
            productId,
            planId,
            gearId
        ).report()
        // OK with purchases leads to server notification and polling. OK with no purchases, or any
        // non-OK code, ends the flow here, so the current product and order are cleared only after
        // the failure helpers have read them.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (!purchases.isNullOrEmpty()) {
                // Launches and returns at once; clearing state on this path happens later, inside
                // the launched coroutine or in startLoopOrder.
                onPurchasesUpdatedSuccess(purchases)
            } else {
                onPurchaseListEmpty(purchases?.firstOrNull()?.accountIdentifiers?.obfuscatedProfileId, billingResult)
                currentProduct = null
                currentOrderResult = null
            }
        } else {
            onPurchaseFailed(purchases?.firstOrNull()?.accountIdentifiers?.obfuscatedProfileId, billingResult)
            currentProduct = null
            currentOrderResult = null
        }
    }

    /**
     * The signature does not depend on order because the entries are sorted. For example, tokens
     * t2 and t1, both with state 1 and unacknowledged, give t1:1:false|t2:1:false. Only the latest
     * signature is kept, so A, then B, then A again is not treated as a duplicate.
     */
    private fun isDuplicatePurchase(purchasesList: List<Purchase>): Boolean {
        val signature = purchasesList
            .map { "${it.purchaseToken}:${it.purchaseState}:${it.isAcknowledged}" }
            .sorted()
            .joinToString(separator = "|")
        val dup = signature == lastPurchaseSignature
        // Stored only when the signature is new, so a repeated callback never refreshes or clears
        // it; purchaseProduct resets it.
        if (!dup) lastPurchaseSignature = signature
        return dup
    }

    /** 建立 BillingClient 连接，失败时最多尝试 3 次 */
    private suspend fun initBillingClient(
        context: Context,
        listener: PurchasesUpdatedListener? = null
    ): BillingState = withContext(Dispatchers.IO) {
        PvLOG.logDebug("Billing_Manager", "initBillingClient")

        // 清理已有连接
        billingClient?.endConnection()
        // Cleared before any attempt, so billingClient stays null if every retry fails.
        billingClient = null

        // Each attempt overwrites this value, so the failure state carries the response code of
        // the last attempt.
        var googleResponseCode = -9999999
        val retryCount = 3
        val retryDelayMs = 1000L

        // Each attempt builds a new client. For example, results failing, failing, OK give a
        // connected client on the third try after two one-second waits.
        for (index in 0 until retryCount) {
            // Turns the callback-based startConnection into a suspending await.
            val connectResult = CompletableDeferred<BillingResult>()
            val tmpBillingClient = BillingClient.newBuilder(context)
                .setListener(listener ?: purchasesUpdatedListener)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .enablePrepaidPlans()
                        .build()
                )
                .build()

            tmpBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    connectResult.complete(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    // Only the field is cleared on disconnect; no reconnection is attempted from
                    // here.
                    PvLOG.logDebug("Billing_Manager", "BillingClient disconnected: ${this@PvBillingManager}")
                    // Once disconnected, the manager holds no client.
                    billingClient = null
                }
            })

            // Suspends until onBillingSetupFinished completes the deferred; the await has no
            // timeout of its own.
            googleResponseCode = connectResult.await().responseCode

            if (googleResponseCode == BillingClient.BillingResponseCode.OK) {
                PvLOG.logDebug("Billing_Manager", "BillingClient connect OK")
                // The client is published to the field only after OK, never while setup is still
                // pending.
                billingClient = tmpBillingClient
                return@withContext BillingClientState(tmpBillingClient)
            }
            PvLOG.logDebug("Billing_Manager", "BillingClient connect Failed, googleResponseCode = $googleResponseCode")

            if (index <= retryCount) {
                PvLOG.logDebug("Billing_Manager", "尝试重试第 ${index + 1} 次")
                // 还有剩余重试时才等待
                if (index < retryCount - 1) delay(retryDelayMs)
            }
        }

        // Reached after all three attempts fail; the last Google code is wrapped through
        // createGoogleLinkFailed.
        BillingStatusState(PurchaseResultCode.createGoogleLinkFailed(googleResponseCode))
    }

    /**
     * Returns true only when PvOrderRepo.notify completes without throwing. On failure it
     * publishes notifyCallbackFailed, using default payment info when no current product is held,
     * and the caller then skips polling.
     */
    private suspend fun notifyOrder(purchases: List<Purchase>): Boolean {
        try {
            PvLOG.logDebug("Billing_Manager", "通知Server, 进行商品核销")
            val repo = PvOrderRepo()
            repo.notify(purchases)
            // reportPurchaseEvent reads purchases[0], so this path relies on the non-empty list
            // checked in the listener.
            reportPurchaseEvent(purchases, "success", "google_normal")
            return true
        } catch (throwable: Exception) {
            PvLOG.logDebug("Billing_Manager", "通知Server, 失败！")
            throwable.printStackTrace()
            val product = currentProduct
            purchaseState32.value = LoadingState.Result(
                PurchaseResultCode.notifyCallbackFailed,
                PaymentInfo(
                    product?.sourceType ?: 1050,
                    product?.rechargeType ?: 36,
                    product?.subscriptionBenefitType ?: 0
                )
            )
            reportPurchaseEvent(purchases, "failed", "google_normal")
            return false
        }
    }

    /**
     * 将 Google purchase 作为补偿通知订单，并上报补偿结果。
     */
    private suspend fun compensatePurchases(purchases: List<Purchase>) {
        // Unlike notifyOrder, a failure here is only reported and does not change purchaseState32.
        try {
            PvOrderRepo().notify(purchases)
            reportPurchaseEvent(purchases, "success", "google_compensate")
        } catch (e: Exception) {
            e.printStackTrace()
            reportPurchaseEvent(purchases, "failed", "google_compensate")
        }
    }

    /**
     * Used when the purchase brought back no order ID. It publishes sdkOrderIdMissing with the
     * caller's recharge type rather than the product's, then reports a failed result.
     */
    private fun emitOrderFailure(product: Product?, payMethod: String, rechargeType: Int, orderId: String?) {
        purchaseState32.value = LoadingState.Result(
            PurchaseResultCode.sdkOrderIdMissing,
            PaymentInfo(
                product?.sourceType ?: 1050,
                rechargeType,
                product?.subscriptionBenefitType ?: 0
            )
        )
        trackOrderResult("failed", orderId, payMethod, rechargeType, product)
    }

    /**
     * Called from the listener before currentProduct is cleared, so the product fields are still
     * there for the event.
     */
    private fun onPurchaseListEmpty(orderId: String?, billingResult: BillingResult) {
        PvLOG.logDebug("Billing_Manager", "购买失败： 商品列表为空！")
        val product = currentProduct
        purchaseState32.value = LoadingState.Result(
            PurchaseResultCode.sdkProductListEmpty,
            PaymentInfo(
                product?.sourceType ?: 1050,
                product?.rechargeType ?: 36,
                product?.subscriptionBenefitType ?: 0
            )
        )
        val productType = product?.productType.toString()
        val responseCode = billingResult.responseCode
        val schemeId = product?.schemeId?.takeIf { it.isNotEmpty() }
        val itemId = product?.itemId
        val dramaId = product?.eventParams?.duanjuId
        val dramaName = product?.eventParams?.duanjuName
        val episodeId = product?.eventParams?.jujiId
        val episodeName = product?.eventParams?.jujiName
        val sourceType = product?.sourceType
        val subscriptionBenefitType = product?.subscriptionBenefitType
        // A blank currency code and a non-positive price are reported as null rather than as empty
        // or zero.
        val currency = PvLocalCurrencyCache.currencyCode.takeIf { it.isNotEmpty() }
        val priceUsd = product?.realPrice?.takeIf { it > 0 }
        val orderSessionId = product?.orderSessionId
        // Pay method Google and recharge type 36 are fixed here, whatever the product holds.
        PurchaseResultTechEvent(
            "failed", orderId, "Google", "36", productType, responseCode, schemeId, itemId,
            dramaId, dramaName, episodeId, episodeName,
            sourceType = sourceType,
            subscriptionBenefitType = subscriptionBenefitType,
            currencyCode = currency,
            clientPayAmount = priceUsd,
            orderSessionId = orderSessionId
        ).report()
    }

    /**
     * Maps the response code and debug message into the result through PurchaseResultCode.create.
     * Unlike trackOrderResult, the event carries the real Google response code.
     */
    private fun onPurchaseFailed(orderId: String?, billingResult: BillingResult) {
        PvLOG.logDebug("Billing_Manager", "购买失败 googleResponseCode： ${billingResult.responseCode}")
        val product = currentProduct
        val status = PurchaseResultCode.create(billingResult.responseCode, billingResult.debugMessage)
        val paymentInfo = PaymentInfo(
            product?.sourceType ?: 1050,
            product?.rechargeType ?: 36,
            product?.subscriptionBenefitType ?: 0
        )
        purchaseState32.value = LoadingState.Result(status, paymentInfo)
        val productType = product?.productType.toString()
        val responseCode = billingResult.responseCode
        val schemeId = product?.schemeId?.takeIf { it.isNotEmpty() }
        val itemId = product?.itemId
        val dramaId = product?.eventParams?.duanjuId
        val dramaName = product?.eventParams?.duanjuName
        val episodeId = product?.eventParams?.jujiId
        val episodeName = product?.eventParams?.jujiName
        val sourceType = product?.sourceType
        val subscriptionBenefitType = product?.subscriptionBenefitType
        val currency = PvLocalCurrencyCache.currencyCode.takeIf { it.isNotEmpty() }
        val priceUsd = product?.realPrice?.takeIf { it > 0 }
        val orderSessionId = product?.orderSessionId
        PurchaseResultTechEvent(
            "failed", orderId, "Google", "36", productType, responseCode, schemeId, itemId,
            dramaId, dramaName, episodeId, episodeName,
            sourceType = sourceType,
            subscriptionBenefitType = subscriptionBenefitType,
            currencyCode = currency,
            clientPayAmount = priceUsd,
            orderSessionId = orderSessionId
        ).report()
    }

    /**
     * Google 购买成功回调的处理：
     * 显示 loading，通知订单，成功时开始轮询订单，否则清空当前商品和订单结果。
     */
    private fun onPurchasesUpdatedSuccess(purchases: List<Purchase>): Job =
        GlobalScope.launch(Dispatchers.IO) {
            PvLOG.logDebug("Billing_Manager", "购买成功： $purchases")
            purchaseState32.value = LoadingState.ShowLoading
            if (notifyOrder(purchases)) {
                startLoopOrder(purchases[0].accountIdentifiers?.obfuscatedProfileId, "Google", 36)
            } else {
                currentProduct = null
                currentOrderResult = null
            }
        }

    /** 根据轮询到的订单状态得出是否成功及对应结果码 */
    private fun resolveOrderStatus(rechargeType: Int, orderStatus: OrderStatus?): Pair<Boolean, PurchaseResultCode> {
        // Precedence is success first, then any non-empty errCode wrapped with code 100012 and
        // errMsg, then a no-result code chosen by whether the recharge type is Google (36) or not.
        // A null orderStatus skips both first branches and gets the no-result code.
        val status = orderStatus?.status
        return if (orderStatus?.isSuccess() == true) {
            true to PurchaseResultCode.orderStatusPollOk
        } else if (!orderStatus?.errCode.isNullOrEmpty()) {
            false to PurchaseResultCode.create(100012, orderStatus?.errMsg ?: "")
        } else {
            val unconfirmed = if (rechargeType == 36) {
                PurchaseResultCode.orderStatusPollNoResult
            } else {
                PurchaseResultCode.thirdPartyOrderPollNoResult
            }
            false to unconfirmed
        }
    }

    /**
     * Used for polled outcomes and missing order IDs, where no BillingResult exists, so the
     * response code slot is always 0.
     */
    private fun trackOrderResult(
        purchaseResult: String,
        orderId: String?,
        payMethod: String,
        rechargeType: Int,
        product: Product?,
        errorCode: String? = null,
        errorMsg: String? = null
    ) {
        val productType = product?.productType.toString()
        val schemeId = product?.schemeId?.takeIf { it.isNotEmpty() }
        val itemId = product?.itemId
        val dramaId = product?.eventParams?.duanjuId
        val dramaName = product?.eventParams?.duanjuName
        val episodeId = product?.eventParams?.jujiId
        val episodeName = product?.eventParams?.jujiName
        val sourceType = product?.sourceType
        val subscriptionBenefitType = product?.subscriptionBenefitType
        val currency = PvLocalCurrencyCache.currencyCode.takeIf { it.isNotEmpty() }
        val priceUsd = product?.realPrice?.takeIf { it > 0 }
        val orderSessionId = product?.orderSessionId
        PurchaseResultTechEvent(
            purchaseResult, orderId, payMethod, rechargeType.toString(), productType, 0, schemeId, itemId,
            dramaId, dramaName, episodeId, episodeName,
            errorCode = errorCode,
            errorMsg = errorMsg,
            sourceType = sourceType,
            subscriptionBenefitType = subscriptionBenefitType,
            currencyCode = currency,
            clientPayAmount = priceUsd,
            orderSessionId = orderSessionId
        ).report()
    }

    /**
     * Opens a fresh client. On failure it reports both the service and the result event with the
     * connection's Google code and publishes that status; on success it stores the product and
     * order before delegating to orderHandler.
     */
    private suspend fun startPurchaseWithGoogle(activity: Activity, product: Product, orderResult: OrderResult) {
        PvLOG.logDebug("Billing_Manager", "开启Google支付")
        when (val connectResult = initBillingClient(activity)) {
            is BillingStatusState -> {
                PvLOG.logDebug("Billing_Manager", "startPurchase initBillingClient failed")
                PurchaseGoogleServiceTechEvent(
                    product.eventParams.position,
                    product.rechargeName,
                    product.productType,
                    product.itemId,
                    product.gearToken,
                    product.productId,
                    "failed",
                    connectResult.billingStatus.googleStatusCode,
                    orderResult.orderId,
                    orderResult.command,
                    orderResult.profileId,
                    product.schemeId.takeIf { it.isNotEmpty() },
                    product.itemId,
                    product.sourceType,
                    product.subscriptionBenefitType,
                    product.orderSessionId
                ).report()
                PurchaseResultTechEvent(
                    "failed",
                    orderResult.orderId,
                    "Google",
                    "36",
                    product.productType.toString(),
                    connectResult.billingStatus.googleStatusCode,
                    product.schemeId.takeIf { it.isNotEmpty() },
                    product.itemId,
                    product.eventParams.duanjuId,
                    product.eventParams.duanjuName,
                    product.eventParams.jujiId,
                    product.eventParams.jujiName,
                    errorCode = "10001",
                    sourceType = product.sourceType,
                    subscriptionBenefitType = product.subscriptionBenefitType,
                    currencyCode = PvLocalCurrencyCache.currencyCode.takeIf { it.isNotEmpty() },
                    clientPayAmount = product.realPrice.takeIf { it > 0 },
                    orderSessionId = product.orderSessionId
                ).report()
                // The connect failure ends this flow, but currentProduct and currentOrderResult
                // are left as they were.
                purchaseState32.value = LoadingState.Result(
                    connectResult.billingStatus,
                    PaymentInfo(product.sourceType, product.rechargeType, product.subscriptionBenefitType)
                )
            }
            is BillingClientState -> {
                PurchaseGoogleServiceTechEvent(
                    product.eventParams.position,
                    product.rechargeName,
                    product.productType,
                    product.itemId,
                    product.gearToken,
                    product.productId,
                    "success",
                    0,
                    orderResult.orderId,
                    orderResult.command,
                    orderResult.profileId,
                    product.schemeId.takeIf { it.isNotEmpty() },
                    product.itemId,
                    product.sourceType,
                    product.subscriptionBenefitType,
                    product.orderSessionId
                ).report()

                // Must be set before orderHandler.purchase, because the purchase listener reads
                // them to report IDs and to build failure results.
                currentProduct = product
                currentOrderResult = orderResult

                // orderHandler gets the new client through release before purchase starts on it;
                // initBilling makes the same call after connecting.
                orderHandler.release(connectResult.client)
                orderHandler.purchase(product, orderResult, connectResult.client, activity)
            }
        }
    }

    /**
     * Requires a non-empty purchase list with at least one product, since index 0 is read in both
     * branches. An exception in the main branch is reported as an exception event without order or
     * account IDs.
     */
    private fun reportPurchaseEvent(purchases: List<Purchase>, result: String, typeDesc: String) {
        val product = currentProduct
        try {
            val orderId = purchases[0].accountIdentifiers?.obfuscatedProfileId
            val accountId = purchases[0].accountIdentifiers?.obfuscatedAccountId
            val productId = purchases[0].products[0]
            PurchaseNotifyTechEvent(
                result,
                productId,
                orderId,
                accountId,
                typeDesc,
                product?.schemeId?.takeIf { it.isNotEmpty() },
                product?.itemId,
                product?.sourceType,
                product?.subscriptionBenefitType,
                product?.orderSessionId
            ).report()
        } catch (e: Exception) {
            val productId = purchases[0].products[0]
            PurchaseNotifyTechEvent(
                "exception",
                productId,
                null,
                null,
                typeDesc,
                product?.schemeId?.takeIf { it.isNotEmpty() },
                product?.itemId,
                product?.sourceType,
                product?.subscriptionBenefitType,
                product?.orderSessionId
            ).report()
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the SKU call gives no skus or no non-blank product ID. runCatching logs
     * and traces any throwable and turns it into null.
     */
    override suspend fun fetchPriceMap(): Map<String, String>? = withContext(Dispatchers.IO) {
        runCatching {
            PvLOG.logDebug("Billing_Manager", "开始预加载所有SKU价格，请求接口/trade/open/sku_list")
            val repo = PvOrderRepo()
            val skus = repo.getSkuList()?.skus
            if (skus == null) {
                PvSkuTrace("sku api error", "server 返回档位列表为空").report()
                return@runCatching null
            }
            // LinkedHashSet removes duplicate IDs and keeps the server's order; for example, [a,
            // b, a] gives [a, b]. Each SKU's price is cached by product ID before the Google
            // details are loaded.
            val ids = LinkedHashSet<String>()
            for (sku in skus) {
                if (!sku.productId.isNullOrBlank()) {
                    ids.add(sku.productId)
                    PvLocalCurrencyCache.floatCache[sku.productId] = sku.price
                }
            }
            PvLOG.logDebug("Billing_Manager", "获取到${ids.size}个产品ID: $ids")
            if (ids.isEmpty()) {
                PvSkuTrace("sku api error", "sku 接口未获取到有效的产品ID列表 ").report()
                PvLOG.logWarn("Billing_Manager", "未获取到有效的产品ID列表")
                return@runCatching null
            }
            // Google 查询商品详情
            prefetchProductDetails(AppLaunchInfo.getContext(), BillingClient.ProductType.INAPP, ids.toList())
            prefetchProductDetails(AppLaunchInfo.getContext(), BillingClient.ProductType.SUBS, ids.toList())

            val cacheInstance = PvLocalCurrencyCache
            // 汇率情况上报
            PvExchangeRateTrace(
                if (cacheInstance.getExchangeRate() != null) "success" else "failed",
                cacheInstance.currentServerRate().toString(),
                cacheInstance.googleRate.toString(),
                cacheInstance.currencySymbol
            ).report()

            // Returns whatever PvLocalCurrencyCache holds after both prefetches. An empty snapshot
            // is traced as a failure but is still returned as is, not as null.
            val prices = priceMap
            PvLOG.logDebug("Billing_Manager", "预加载价格完成，获取到${prices?.size ?: 0}个价格")
            if (!prices.isNullOrEmpty()) {
                PvSkuTrace("success", prices.toString()).report()
            } else {
                PvSkuTrace("failed", "sku 接口成功了，获取Google本地化价格失败:$ids").report()
            }
            prices
        }.onFailure { throwable ->
            PvLOG.logErrorWithThrowable("Billing_Manager", "预加载SKU价格失败: ${throwable.message}", throwable)
            PvSkuTrace("exception", throwable.message ?: "").report()
        }.getOrNull()
    }

    /**
     * Connects a client with a logging-only listener, so updates on that client bypass
     * purchasesUpdatedListener, and then shows transactional in-app messages. Connecting this way
     * also ends any client billingClient held.
     */
    override fun launchPurchase(activity: FragmentActivity) {
        // A standalone scope not tied to the activity; only the withResumed wait below follows the
        // activity's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val connectResult = initBillingClient(activity, PurchasesUpdatedListener { billingResult, purchases ->
                PvLOG.logDebug("Billing_Manager", "【InAppMsg】google purchase回调：$billingResult ,$purchases")
            })
            if (connectResult is BillingClientState) {
                PvLOG.logDebug("Billing_Manager", "【InAppMsg】BillingClient建联成功")
                val inAppMessageParams = InAppMessageParams.newBuilder()
                    .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                    .build()
                // 页面处于 RESUMED 时才展示
                activity.lifecycle.withResumed {
                    // withResumed waits for RESUMED and runs this block on the main thread; if the
                    // lifecycle is destroyed first, the block does not run.
                    val billingResult = connectResult.client.showInAppMessages(
                        activity,
                        inAppMessageParams,
                        InAppMessageListener
                    )
                    PvLOG.logDebug(
                        "Billing_Manager",
                        "【InAppMsg】BillingResult -> code:${billingResult.responseCode} msg:${billingResult.debugMessage}"
                    )
                    PvBillingInAppMsgShowResultTrace(billingResult.responseCode, billingResult.debugMessage).report()
                }
            } else {
                PvLOG.logDebug("Billing_Manager", "【InAppMsg】BillingClient建联失败")
            }
        }
    }

    override val exchangeRateInfo: ExchangeRate? get() = PvLocalCurrencyCache.getExchangeRate()

    override val priceMap: Map<String, String>?
        get() = PvLocalCurrencyCache.snapshotCurrencySymbols()

    /**
     * Only a ready client is ended and cleared. A client that is held but not ready stays in the
     * field, and only the null log line is written.
     */
    fun closeConnection() {
        billingClient?.let {
            if (!it.isReady) return@let
            PvLOG.logDebug("Billing_Manager", "关闭链接：$it")
            it.endConnection()
            billingClient = null
            // Returns from closeConnection itself, so the null log below is skipped.
            return
        }
        PvLOG.logDebug("Billing_Manager", "关闭链接：null")
    }

    /**
     * 启动充值流程：上报充值开始事件，创建订单并上报创建订单结果，订单创建失败时恢复 loading 并关闭连接，
     * 再根据 rechargeType 分发到 Google Play 或第三方支付。
     */
    override suspend fun purchaseProduct(activity: FragmentActivity, product: Product) {
        withContext(Dispatchers.IO) {
            PvLOG.logDebug("Billing_Manager", "充值流程开始，支付方式 ： $product , $this")
            // Clearing the signature lets the first callback of this purchase through even if it
            // matches the last purchase's signature.
            lastPurchaseSignature = null
            // Only Google recharges claim ownership; other recharge types leave activeOwnerId
            // unchanged.
            if (product.rechargeType == 36) {
                activeOwnerId = instanceId
            }
            val name = product.eventParams.position
            // A blank recharge name falls back to the numeric type; for example, type 45 with an
            // empty name reports 45.
            val rechargeName = product.rechargeName?.takeIf { it.isNotEmpty() } ?: product.rechargeType.toString()
            val rechargeType = product.rechargeType.toString()
            val schemeId = product.schemeId.takeIf { it.isNotEmpty() }
            PurchaseStartTechEvent(
                name, rechargeName, rechargeType, product.productType.toString(), product.itemId, product.gearToken, product.productId,
                cashierId = schemeId,
                gearId = product.itemId,
                sourceType = product.sourceType,
                subscriptionBenefitType = product.subscriptionBenefitType,
                orderSessionId = product.orderSessionId
            ).report()
            // Loading is shown before the server call, so the UI waits through order creation.
            purchaseState32.value = LoadingState.ShowLoading
            val orderResult = PvOrderRepo().createOrder(product)
            // No client has been opened in this call yet, so closeConnection here only affects a
            // client left by an earlier flow.
            if (orderResult.localError) {
                PvLOG.logDebug("Billing_Manager", "订单创建失败")
                PurchaseCreateOrderTechEvent(
                    name, rechargeName, rechargeType, product.productType.toString(), product.itemId, product.gearToken, product.productId,
                    "failed", null, null, null, orderResult.localErrorMsg, orderResult.localErrorCode,
                    schemeId, product.itemId, product.sourceType, product.subscriptionBenefitType, product.orderSessionId
                ).report()
                purchaseState32.value = LoadingState.Result(
                    PurchaseResultCode.orderCreateFailed,
                    PaymentInfo(product.sourceType, product.rechargeType, product.subscriptionBenefitType)
                )
                closeConnection()
                return@withContext
            }
            PurchaseCreateOrderTechEvent(
                name, rechargeName, rechargeType, product.productType.toString(), product.itemId, product.gearToken, product.productId,
                "success", orderResult.orderId, orderResult.command, orderResult.profileId,
                cashierId = schemeId,
                gearId = product.itemId,
                sourceType = product.sourceType,
                subscriptionBenefitType = product.subscriptionBenefitType,
                orderSessionId = product.orderSessionId
            ).report()
            PvLOG.logDebug("Billing_Manager", "订单创建成功，订单ID = " + orderResult.orderId)
            // Prefixes are matched on the decimal text of the type. For example, 1331 starts with
            // 133 and goes to third-party payment, while 1300 matches nothing and is rejected as
            // unsupported.
            when {
                product.rechargeType == 36 -> startPurchaseWithGoogle(activity, product, orderResult)
                product.rechargeType == 45 || product.rechargeType == 54 ||
                    product.rechargeType.toString().startsWith("133") ||
                    product.rechargeType.toString().startsWith("140") -> {
                    // Stored before the hand-off because startLoopOrder and the failure helpers
                    // read currentProduct.
                    currentProduct = product
                    currentOrderResult = orderResult
                    thirdPayManager.startPurchase(activity, product, orderResult)
                }
                else -> {
                    PvLOG.logDebug("Billing_Manager", "不支持的支付方式")
                    // The loading state is replaced by this result, and the current product and
                    // order fields are not touched.
                    purchaseState32.value = LoadingState.Result(
                        PurchaseResultCode.paymentMethodUnsupported,
                        PaymentInfo(product.sourceType, product.rechargeType, product.subscriptionBenefitType)
                    )
                }
            }
        }
    }

    override val orderToken: String
        get() = PvLocalCurrencyCache.currencyCode

    override val productPriceMap: Map<String, Double>?
        get() = PvLocalCurrencyCache.snapshotExchangeRates()

    /** 建立连接后查询商品详情，查询完成即断开连接 */
    suspend fun prefetchProductDetails(context: Context, productType: String, productIds: List<String>) {
        // Goes through initBillingClient, so it also ends any client the manager held before.
        val connectResult = initBillingClient(context)
        if (connectResult !is BillingClientState) {
            val statusState = connectResult as? BillingStatusState
            // Without a status, a fixed message and code 100008 are reported.
            PvPreProductDetailTechEvent(
                productType,
                productIds.toString(),
                "failed",
                statusState?.billingStatus?.msg ?: "initBillingClient error",
                statusState?.billingStatus?.googleStatusCode ?: 100008
            ).report()
            PvLOG.logError("Billing_Manager", "initBillingClient Failure")
        } else {
            orderHandler.queryProducts(productIds, productType, connectResult.client)
            // Ended directly on the local client once queryProducts returns, without going through
            // closeConnection.
            connectResult.client.endConnection()
        }
    }

    override val productFlow: StateFlow<LoadingState>
        get() = purchaseState

    /** 开始轮询订单状态 */
    suspend fun startLoopOrder(orderId: String?, payMethod: String, rechargeType: Int) {
        // Taken before polling, so the product's fields stay usable for the result and the event
        // after the shared fields are cleared.
        val product = currentProduct
        // A null or empty order ID ends the flow at once with sdkOrderIdMissing; no polling
        // happens.
        if (orderId.isNullOrEmpty()) {
            PvLOG.logDebug("Billing_Manager", "订单ID没透传回来")
            emitOrderFailure(product, payMethod, rechargeType, orderId)
            currentProduct = null
            currentOrderResult = null
            return
        }
        PvLOG.logDebug("Billing_Manager", "开始轮询订单状态, orderId = $orderId")
        // Google orders poll four times and third-party orders three times; the spacing comes from
        // retryWithExponentialBackoff.
        val loopTimes = if (rechargeType == 36) 4 else 3
        val orderStatus = retryWithExponentialBackoff(loopTimes) { PvOrderRepo().getOrderStatus(orderId) }
        PvLOG.logDebug("Billing_Manager", "轮询结果：$orderStatus")
        val (isSuccess, status) = resolveOrderStatus(rechargeType, orderStatus)
        // The server-reported sourceType wins over the product's, with 1050 used when both are
        // null.
        val sourceType = orderStatus?.sourceType ?: product?.sourceType ?: 1050
        purchaseState32.value = LoadingState.Result(
            status,
            PaymentInfo(sourceType, rechargeType, product?.subscriptionBenefitType ?: 0)
        )
        if (isSuccess) {
            // The VIP refresh is skipped silently when no MineProvider is registered.
            MineProvider.provider?.refreshVipStatus()
        }
        trackOrderResult(
            if (isSuccess) "success" else "unknown",
            orderId,
            payMethod,
            rechargeType,
            product,
            orderStatus?.errCode,
            orderStatus?.errMsg
        )
        // Cleared at the end of every path through polling, so the next purchase starts without
        // stale IDs.
        currentProduct = null
        currentOrderResult = null
    }

    /** 订单补偿流程 */
    override fun initBilling(context: Context) {
        PvLOG.logDebug("Billing_Manager", "触发订单补偿流程, $this ")
        // Set before connecting and kept even if connecting fails, so the flag also affects later
        // purchasesResponseListener callbacks.
        compensationStarted = true
        CoroutineScope(Dispatchers.IO).launch {
            val rst: BillingState = initBillingClient(context)
            if (rst is BillingClientState) {
                PvLOG.logDebug("Billing_Manager", "开始查询补偿订单")
                // On success the connected client is only handed to orderHandler; nothing else is
                // done here.
                orderHandler.release(rst.client)
            } else {
                PvLOG.logDebug("Billing_Manager", "订单补偿流程 Google链接失败~")
            }
        }
    }

    /**
     * Holds activeOwnerId statically, so every PvBillingManager instance sees the same owner;
     * Volatile makes writes from IO coroutines visible to the Billing callback thread.
     */
    companion object {
        @Volatile
        private var activeOwnerId: Int? = null
    }
}
