/*
 * Drives a third-party web payment once the server has created an order. startPurchase reads the
 * order code and either fails the purchase, starts order polling, or opens the returned payment
 * URL in a custom tab or an in-app web view. For the URL routes it registers itself as a lifecycle
 * observer on the activity. The onPause when the user leaves for the payment page, followed by the
 * onResume on return, then starts polling billingManager for the result. The per-order fields set
 * in startPurchase are read by those callbacks and cleared in onDestroy, and a process-wide flag
 * lets other code ask whether the user is away on the payment page.
 */
package com.torbedor.read.welriria.billing.impl.third

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.billing.impl.PvBillingManager
import com.torbedor.read.welriria.billing.impl.PvLocalCurrencyCache
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.web.api.PvIWebProvider
import app.tech.event.PurchaseResultTechEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.billing2.OrderResult
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.Product
import app.billing.pricing.PurchaseResultCode
import tabprovider.CustomTabProvider

/**
 * One instance holds the state of one order at a time; startPurchase overwrites it for each new
 * order, and every outcome is published through billingManager.purchaseState32.
 */
internal class PvThirdPayBaseManager(private val billingManager: PvBillingManager) :
    DefaultLifecycleObserver {

    /**
     * Read by the failure path, the failure event and both polling calls rather than the
     * startPurchase parameter.
     */
    private var orderId: String? = null
    private var product: Product? = null
    /**
     * Set only by onPause, so onResume polls only after the user has actually left the activity;
     * cleared by startPurchase and after a saved URL is opened.
     */
    private var paused = false
    /**
     * Last order id for which onResume started polling. It is cleared only in onDestroy, so the
     * same order id is not polled twice from onResume, even across startPurchase calls.
     */
    private var handledOrderId: String? = null
    /**
     * URL kept when the activity was not resumed at launch time; the next onResume opens it and
     * clears it.
     */
    private var pendingUrl: String? = null
    /**
     * Chooses the opener for pendingUrl: true for the custom tab provider, false for the web
     * provider.
     */
    private var useCustomTab: Boolean = true

    /**
     * Identifier for logs, events and polling: rechargeName when non-empty, otherwise
     * rechargeType.toString(), so a null or empty rechargeName falls back to the type.
     */
    private fun productId(product: Product) = product.rechargeName?.takeIf { it.isNotEmpty() }
        ?: product.rechargeType.toString()

    companion object {
        // Shared by all instances and read across threads, hence volatile. It becomes true at
        // onPause and is reset by startPurchase, by opening a saved URL, or by onDestroy.
        @Volatile
        private var inProcess = false

        fun isInProcess() = inProcess

        fun setInProcess(value: Boolean) {
            inProcess = value
            PvLOG.logDebug("BillingManager_third", "三方支付跳转状态: $value")
        }
    }

    /** 记录当前订单已处理，返回 true 表示已处理过（调用方应跳过），false 表示首次处理可继续。 */
    private fun markOrderHandled(orderId: String?): Boolean {
        // The comparison includes null: with no order id and nothing handled yet, both are null,
        // so the order counts as already handled.
        if (handledOrderId == orderId) return true
        handledOrderId = orderId
        return false
    }

    // 下单失败，结束订单
    private fun onPurchaseFailed(orderResult: OrderResult, product: Product, errorDes: String) {
        // Loading is hidden first, then replaced by a Result state carrying the failure code.
        billingManager.purchaseState32.value = LoadingState.HideLoading
        PvLOG.logDebug(
            "BillingManager_third",
            "${productId(product)} 支付失败，订单信息 = $orderResult "
        )
        // With an order id, the server's orderErrorMsg goes out under code 100010; without one,
        // the fixed sdkOrderIdMissing code is used. Both branches send the same failure event.
        if (!orderId.isNullOrEmpty()) {
            billingManager.purchaseState32.value =
                LoadingState.Result(
                    status = PurchaseResultCode.create(100010, orderResult.orderErrorMsg),
                    paymentInfo = PaymentInfo(product.sourceType, product.rechargeType, product.subscriptionBenefitType)
                )
            reportFailedPayment(product, errorDes)
        } else {
            PvLOG.logDebug("BillingManager_third", "订单ID没透传回来")
            billingManager.purchaseState32.value =
                LoadingState.Result(
                    status = PurchaseResultCode.sdkOrderIdMissing,
                    paymentInfo = PaymentInfo(product.sourceType, product.rechargeType, product.subscriptionBenefitType)
                )
            reportFailedPayment(product, errorDes)
        }
    }

    /**
     * Optional event fields become null when empty or non-positive, for example a realPrice of 0
     * leaves clientPayAmount null.
     */
    private fun reportFailedPayment(product: Product, errorDes: String) {
        PurchaseResultTechEvent(
            result = "failed",
            orderId = orderId,
            method = productId(product),
            paymentMethodId = product.rechargeType.toString(),
            type = product.productType.toString(),
            googleRespCode = 0,
            cashierId = product.schemeId.takeIf { it.isNotEmpty() },
            gearId = product.itemId,
            duanjuId = product.eventParams.duanjuId,
            duanjuName = product.eventParams.duanjuName,
            jujiId = product.eventParams.jujiId,
            jujiName = product.eventParams.jujiName,
            errorMsg = errorDes,
            sourceType = product.sourceType,
            subscriptionBenefitType = product.subscriptionBenefitType,
            currencyCode = PvLocalCurrencyCache.currencyCode.takeIf { it.isNotEmpty() },
            clientPayAmount = product.realPrice.takeIf { it > 0 },
            orderSessionId = product.orderSessionId,
        ).report()
    }

    /**
     * Must run in a coroutine; it switches to the main thread itself for lifecycle work. Any
     * exception thrown inside the try, including from withContext, ends in onPurchaseFailed.
     */
    suspend fun startPurchase(activity: FragmentActivity, product: Product, orderResult: OrderResult) {
        PvLOG.logDebug("BillingManager_third", "开启 ${productId(product)} 支付")
        try {
            // Fields are set before dispatching because onPurchaseFailed and the lifecycle
            // callbacks read them, not the parameters.
            orderId = orderResult.orderId
            this.product = product
            paused = false
            pendingUrl = null
            useCustomTab = true

            // 重置支付状态标志
            setInProcess(false)

            // Only "success" falls through to the polling below; every other branch returns from
            // inside the when.
            when (orderResult.orderCode) {
                // 充值成功
                "success" -> {
                    withContext(Dispatchers.Main) {
                        // No payment page is opened on this route, so an observer left on this
                        // activity by an earlier purchase is detached.
                        activity.lifecycle.removeObserver(this@PvThirdPayBaseManager)
                    }
                }

                // 支付待处理
                "pending" -> {
                    // 支付异常，关闭loading，退出支付
                    onPurchaseFailed(
                        orderResult,
                        product,
                        errorDes = "订单信息：$orderResult 支付异常：pending"
                    )
                    return
                }

                // 支付渠道1：cct
                "pay" -> {
                    // Loading is hidden before leaving for the payment page; onResume shows it
                    // again when polling starts.
                    billingManager.purchaseState32.value = LoadingState.HideLoading
                    withContext(Dispatchers.Main) {
                        // 检查 Activity 当前状态：如果在前台则立即打开，否则保存 URL 等待恢复
                        val currentState = activity.lifecycle.currentState
                        // Adding an observer replays events up to the current state, so an already
                        // resumed activity gets an immediate onResume. At that point paused is
                        // still false, and onResume uses this to skip that call.
                        activity.lifecycle.addObserver(this@PvThirdPayBaseManager)
                        if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            // Activity 在前台，立即打开支付页
                            PvLOG.logDebug("BillingManager_third", "$orderId Activity 在前台，立即打开支付页")
                            orderResult.command?.run {
                                PvLOG.logDebug("BillingManager_third", "${productId(product)} 使用CustomTabWeb跳转：$this")
                                PvRouteDispatcher.enableForceUpgrade()
                                CustomTabProvider.provider?.openUrl(url = this)
                            }
                        } else {
                            // Activity 不在前台，保存 URL 等待 onResume 时打开
                            orderResult.command?.let {
                                // The custom tab opener is chosen for the saved URL; onResume
                                // opens it once the activity is back in the foreground.
                                pendingUrl = it
                                useCustomTab = true
                                PvLOG.logDebug(
                                    "BillingManager_third",
                                    "$orderId Activity 不在前台（当前状态：$currentState），保存支付 URL，等待恢复后打开"
                                )
                            }
                        }
                    }
                    return
                }

                // 支付渠道2：其他h5页面
                "webview" -> {
                    billingManager.purchaseState32.value = LoadingState.HideLoading
                    withContext(Dispatchers.Main) {
                        // 检查 Activity 当前状态：如果在前台则立即打开，否则保存 URL 等待恢复
                        val currentState = activity.lifecycle.currentState
                        // The registration and the replayed onResume are the same as in the custom
                        // tab branch; only the opener differs.
                        activity.lifecycle.addObserver(this@PvThirdPayBaseManager)
                        if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            // Activity 在前台，立即打开支付页
                            PvLOG.logDebug("BillingManager_third", "$orderId Activity 在前台，立即打开支付页")
                            orderResult.command?.run {
                                PvLOG.logDebug("BillingManager_third", "${productId(product)} 使用WebView跳转：$this")
                                PvIWebProvider.get()?.openUrl(this, null, true)
                            }
                        } else {
                            // Activity 不在前台，保存 URL 等待 onResume 时打开
                            orderResult.command?.let {
                                pendingUrl = it
                                // false makes onResume open the saved URL with the web provider
                                // instead of the custom tab.
                                useCustomTab = false
                                PvLOG.logDebug(
                                    "BillingManager_third",
                                    "$orderId Activity 不在前台（当前状态：$currentState），保存支付 URL，等待恢复后打开"
                                )
                            }
                        }
                    }
                    return
                }

                else -> {
                    // 支付异常，关闭loading，退出支付
                    onPurchaseFailed(
                        orderResult,
                        product,
                        errorDes = "订单信息：$orderResult 支付异常：order_code枚举值不支持-->${orderResult.orderCode}"
                    )
                    return
                }
            }

            // 轮询订单状态
            runCatching {
                // Failures from starting the poll are swallowed here, so they never reach the
                // catch below or report a failed purchase.
                billingManager.startLoopOrder(
                    orderId = orderId,
                    payMethod = productId(product),
                    rechargeType = product.rechargeType,
                )
            }
        } catch (e: Exception) {
            // Anything thrown before polling, such as from the main-thread switch, is logged and
            // turned into a failed result.
            PvLOG.logDebug(
                "BillingManager_third",
                "${productId(product)} 订单信息：$orderResult 支付异常：${e.message}"
            )
            // 支付异常，关闭loading，退出支付
            onPurchaseFailed(
                orderResult,
                product,
                errorDes = "订单信息：$orderResult 支付异常：${e.message}"
            )
        }
    }

    /**
     * Ends the flow for this activity: it detaches the observer and clears every per-order field,
     * including handledOrderId, so the next purchase starts from nothing.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // 流程结束后移除监听器
        PvLOG.logDebug("BillingManager_third", "$orderId 移除 lifecycle observer，清理支付状态")
        owner.lifecycle.removeObserver(this)
        // 清理所有状态
        orderId = null
        product = null
        paused = false
        handledOrderId = null
        pendingUrl = null
        useCustomTab = true
        setInProcess(false)
    }

    /**
     * Leaving the activity for the payment page fires this; it lets the next onResume poll and
     * marks the process as away on the payment page.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // 记录暂停状态：只有先 onPause 再 onResume，说明用户真的去了支付页并返回了
        paused = true
        // 标记支付流程进入
        setInProcess(true)
        PvLOG.logDebug("BillingManager_third", "$orderId onPause: 用户离开到支付页/浏览器")
    }

    /**
     * Works in three stages: open a saved URL if there is one, skip the resume replayed by
     * addObserver, then start polling at most once per order.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        // 如果有待打开的支付 URL，优先打开（Activity 恢复到前台，现在可以安全跳转）
        val urlToOpen = pendingUrl
        if (urlToOpen != null) {
            PvLOG.logDebug("BillingManager_third", "$orderId onResume: Activity 恢复到前台，打开之前等待的支付页")
            if (useCustomTab) {
                PvLOG.logDebug("BillingManager_third", "$orderId 使用CustomTabWeb跳转：$urlToOpen")
                CustomTabProvider.provider?.openUrl(url = urlToOpen)
            } else {
                PvLOG.logDebug("BillingManager_third", "$orderId 使用WebView跳转：$urlToOpen")
                PvIWebProvider.get()?.openUrl(urlToOpen, null, true)
            }
            // paused is cleared, so the onPause/onResume pair caused by this opening, not the
            // current resume, is what starts polling.
            pendingUrl = null
            paused = false
            setInProcess(false)
            return
        }

        // 跳过 addObserver 导致的首次 onResume（此时 paused = false，用户还没真正离开到支付页）
        if (!paused) {
            PvLOG.logDebug("BillingManager_third", "$orderId onResume: 跳过 addObserver 导致的首次触发（用户还未离开到支付页）")
            return
        }

        // 防止同一订单 onResume 被多次触发导致重复启动轮询
        if (markOrderHandled(orderId)) {
            PvLOG.logDebug("BillingManager_third", "$orderId onResume: 订单已处理过，跳过重复轮询")
            return
        }

        // 用户从支付页/浏览器返回，订单还在处理中，启动轮询查询用户的充值是否成功
        val order = orderId
        // Both must be present; after onDestroy they are null, so nothing is polled.
        val prod = product
        if (order != null && prod != null) {
            PvLOG.logDebug("BillingManager_third", "$order onResume: 用户从支付页返回，开始轮询订单状态")
            try {
                // 使用 owner.lifecycleScope，Activity/Fragment 销毁时自动取消协程
                owner.lifecycleScope.launch {
                    // The coroutine is tied to the owner's lifecycleScope, so destroying the
                    // activity cancels polling. Loading is shown on the main dispatcher before
                    // polling moves to IO.
                    billingManager.purchaseState32.value = LoadingState.ShowLoading
                    withContext(Dispatchers.IO) {
                        billingManager.startLoopOrder(
                            orderId = orderId,
                            payMethod = productId(prod),
                            rechargeType = prod.rechargeType
                        )
                    }
                }
            } catch (_: Throwable) {
            }
        }
    }
}
