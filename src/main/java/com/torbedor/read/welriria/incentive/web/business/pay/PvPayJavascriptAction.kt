/*
 * Connects an H5 payment page to native billing. JavaScript calls getLocalPrice to turn gear
 * objects or product IDs into display price strings, and calls pay to start a purchase through a
 * shared view model. Both entry points first resolve the host PvEvaActivity from the page and then
 * create the view model lazily. That first creation also starts one collector on the pay manager's
 * product flow. The collector drives a progress dialog and hands each purchase result to the H5
 * payment callback. Price lookups read the cached price map and start a background fetch when the
 * map is empty.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.billing.pricing.LoadingState
import app.billing.pricing.ProductIdHelper
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvEvaActivity
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.web.dsbridge.JsCallback
import com.torbedor.read.welriria.web.dsbridge.PvDWebView
import jsaction.CashierRetentionRule
import app.ads.DramaPayJsBridge
import app.ads.PaymentCallback
import jsresult.JsResponse
import kotlinx.coroutines.launch
import operation.tab.OperationManager
import org.json.JSONObject
import app.grade.model.UserBehaviorPrefs
import app.pricing.PriceParser
import app.ToastUtil

class PvPayJavascriptAction(page: Any, webView: PvDWebView) : DramaPayJsBridge(page, webView) {
    /**
     * Exposed as a plain Java field. pay() stores the latest handler here, and pay() uses it to
     * answer with "param error" when starting the purchase throws.
     */
    @JvmField
    var payHandler: JsCallback<Any>? = null
    private var loginCallback: CashierRetentionRule? = null
    /**
     * Receives success and failure from the product-flow collector. If it is never set, purchase
     * results are only logged and toasted, not forwarded.
     */
    private var h5PayCallback: PaymentCallback? = null
    /**
     * Stays null until the first getLocalPrice or pay call. Every helper reads through it with
     * safe calls, so before that call they yield no prices and fall back to defaults.
     */
    private var viewModel: PvH5ViewModel? = null

    /**
     * 单个挡位 → 本地币种价格 JSONObject
     *
     * @param gear 挡位参数（plan_id / product_id / source_type / real_price）
     * @return JSONObject{ localPriceStr, local_offerPlanKey }
     */
    private fun buildLocalPriceGear(gear: JSONObject): JSONObject {
        val gearPlanId = gear.optString("plan_id")
        val gearProductId = gear.optString("product_id")
        val sourceType = gear.optInt("source_type")

        // real_price is in cents, so 499 becomes 4.99f. This value is used only for the fallback
        // string when the price map has no entry.
        val realPrice = (gear.optLong("real_price") / 100f)
        val priceMap = viewModel?.payManager?.priceMap

        // For source_type 1060 the lookup builds two keys: one for the base price and one for the
        // offer price. Any other type looks up only the base price and leaves the offer key empty.
        val (localPriceStr, localOfferPlanKey) = if (sourceType == 1060) {
            val baseKey = ProductIdHelper.buildProductId(
                sourceType, gearProductId, gearPlanId
            )
            val basePriceStr = priceMap?.get(baseKey) ?: ""
            val offerKey = ProductIdHelper.buildOfferPlanKey(
                sourceType, gearProductId, gearPlanId
            )
            val offerStr = priceMap?.get(offerKey) ?: ""
            Pair(basePriceStr, offerStr)
        } else {
            val productId = ProductIdHelper.buildProductId(
                sourceType, gearProductId, gearPlanId
            )
            val priceStr = priceMap?.get(productId) ?: ""
            Pair(priceStr, "")
        }

        val primaryLocalPriceStr = localPriceStr
        val primaryLocalOfferPlanKey = localOfferPlanKey

        val gearObj = JSONObject()
        // A missing or not-yet-fetched map entry gives an empty string. In that case the gear
        // shows "US$" followed by formatPrice(4.99) for a real_price of 499.
        gearObj.put("localPriceStr", primaryLocalPriceStr.ifEmpty { "US$" + PriceParser.formatPrice(realPrice) })

        gearObj.put("local_offerPlanKey", primaryLocalOfferPlanKey)

        return gearObj
    }

    /**
     * 单个挡位 → USD 价格 JSONObject
     *
     * @param gear 挡位参数（real_price / base_price）
     * @return JSONObject{ localPriceStr, local_offerPlanKey, thirdLocalPriceStr(可选), thirdOfferPlanKey(可选) }
     */
    private fun buildUsdPriceGear(gear: JSONObject): JSONObject {
        // Both prices come in cents. A missing field reads as 0, which formats as a zero price.
        val usdRealPrice = gear.optLong("real_price")
        val usdBasePrice = gear.optLong("base_price")
        val usdRealPriceFloat = usdRealPrice / 100f
        val usdBasePriceFloat = usdBasePrice / 100f
        val usdRealPriceStr = PriceParser.formatPrice(usdRealPriceFloat)
        val usdBasePriceStr = PriceParser.formatPrice(usdBasePriceFloat)

        val gearObj = JSONObject()
        // In "US$$x" the first $ is literal, so this yields "US$" plus the formatted price. The
        // base price fills localPriceStr and the real (offer) price fills local_offerPlanKey,
        // which mirrors the keys of the local-price gear.
        gearObj.put("localPriceStr", "US$$usdBasePriceStr")
        gearObj.put("local_offerPlanKey", "US$$usdRealPriceStr")

        val exchangeRate = viewModel?.payManager?.exchangeRateInfo
        // The converted estimate is added only when an exchange rate exists and its currency
        // symbol is visible. For example, a base of 9.99 at rate 7.1 gives 70.929. That number is
        // then passed through formatPrice and exchangeRate.format and prefixed with "≈".
        if (exchangeRate != null && exchangeRate.hasVisibleCurrencySymbol()) {
            val thirdLocalPrice = usdBasePriceFloat * exchangeRate.exchangeRate
            val thirdOfferPlanKey = usdRealPriceFloat * exchangeRate.exchangeRate
            val thirdLocalPriceStr = exchangeRate.format(PriceParser.formatPrice(thirdLocalPrice))
            val thirdOfferPlanKeyStr = exchangeRate.format(PriceParser.formatPrice(thirdOfferPlanKey))
            gearObj.put("thirdLocalPriceStr", "≈$thirdLocalPriceStr")
            gearObj.put("thirdOfferPlanKey", "≈$thirdOfferPlanKeyStr")
        }

        return gearObj
    }

    /**
     * 确保 PriceMap 缓存已加载，若为空则触发异步拉取（fire-and-forget，不阻塞 JS 回调）
     */
    private fun ensurePriceCacheLoaded() {
        val priceMap = viewModel?.payManager?.priceMap
        // The fetch is fire-and-forget, so the current getLocalPrice call still answers from the
        // empty cache. A first call may therefore get only fallback or USD strings.
        if (priceMap.isNullOrEmpty()) {
            viewModel?.viewModelScope?.launch {
                viewModel?.payManager?.fetchPriceMap()
            }
        }
    }

    /**
     * 构建页面级公共 payViewModel 初始化和订阅
     *
     * @param activity 宿主 Activity
     */
    private fun initPayViewModel(activity: AppCompatActivity) {
        // This guard creates the view model and starts the product-flow collector once per
        // instance. The provider is scoped to the activity, so the same view model is shared with
        // other users in that activity.
        if (viewModel == null) {
            viewModel = ViewModelProvider(activity,PvH5ViewModel.PayViewModelFactory()).get( PvH5ViewModel::class.java )

            val collectJob = viewModel?.viewModelScope?.launch {
                viewModel?.payManager?.productFlow?.collect { purchaseResult ->
                    // 页面 finish 时跳过 UI 操作
                    if (activity.isFinishing) return@collect
                    when (purchaseResult) {
                        is LoadingState.ShowLoading -> {
                            PvLOG.logDebug("DramaPayUtil_jsb", "ShowLoadingPurchaseResult")
                            // Any earlier dialog is dismissed before a new one is created, so
                            // repeated ShowLoading emissions do not stack dialogs.
                            progressDialog?.dismiss()
                            progressDialog = PvOverseaProgressDialog()
                            progressDialog?.show(
                                activity.supportFragmentManager,
                                ""
                            )
                        }
                        is LoadingState.HideLoading -> {
                            PvLOG.logDebug("DramaPayUtil_jsb", "HideLoadingPurchaseResult")
                            progressDialog?.dismiss()
                            progressDialog = null
                        }
                        is LoadingState.Result -> {
                            progressDialog?.dismiss()
                            progressDialog = null
                            val status = purchaseResult.status
                            // isOrderStatusPollOk alone picks the success branch. Every other
                            // status is reported to H5 as a failure with the status code and
                            // message.
                            if (status.isOrderStatusPollOk) {
                                OperationManager.Manager?.refresh()
                                UserBehaviorPrefs.incrementTopUpCount()
                                PvLOG.logDebug("DramaPayUtil_jsb", "pay success")
                                viewModel?.let {
                                    ToastUtil.showText(it.getSourceLabel(purchaseResult.sourceType))
                                }

                                h5PayCallback?.onPaymentSuccess(purchaseResult.paymentInfo)
                            } else {
                                PvLOG.logDebug(
                                    "DramaPayUtil_jsb",
                                    "支付失败，支付结果码：${status.code}, 支付信息：${status.msg}"
                                )
                                viewModel?.let {
                                    ToastUtil.showText(status.displayMessage)
                                }
                                h5PayCallback?.onPaymentFailed(
                                    purchaseResult.paymentInfo,
                                    status.code,
                                    status.msg
                                )
                            }
                        }
                        else -> {}
                    }
                }
            }
            // The collector runs in viewModelScope, which lives as long as the activity.
            // Cancelling it when the host (for example a fragment) is destroyed stops it from
            // updating a dead page. The observer is added through runOnUiThread because JavaScript
            // interface calls arrive off the main thread, and lifecycle observers must be added on
            // the main thread.
            val lifecycleOwner = (host as? LifecycleOwner) ?: activity
            activity.runOnUiThread {
                lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        collectJob?.cancel()
                    }
                })
            }
        }
    }

    /**
     * Read and replaced only inside the product-flow collector.
     */
    private var progressDialog: PvOverseaProgressDialog? = null

    /**
     * 单个 gear 挡位填入 result
     */
    private fun putGearPrice(gear: JSONObject, result: JSONObject) {
        // pid becomes the key in the result. A gear without one is dropped and adds nothing.
        val pid = gear.optString("pid")
        if (pid.isEmpty()) {
            PvLOG.logWarn("DramaPayUtil_jsb", "gear pid is empty, skip")
            return
        }

        // recharge_type defaults to 36 when absent, so a gear without the field takes the
        // local-price path. Any other value takes the USD path.
        val showLocalPrice = gear.optInt("recharge_type", 36) == 36
        val gearObj = if (showLocalPrice) {
            buildLocalPriceGear(gear)
        } else {
            buildUsdPriceGear(gear)
        }
        result.put(pid, gearObj)
    }

    /**
     * productId 原始 key 填入 result（productIds 为空时填入全部缓存价格）
     */
    private fun putProductPrices(productIds: Set<String>, result: JSONObject) {
        // An empty productIds set copies every cached price. Because JSONObject.put replaces
        // values, a product ID that equals a gear pid overwrites that gear's object.
        val priceMap = viewModel?.payManager?.priceMap
        priceMap?.forEach { (productId, priceStr) ->
            if (productId in productIds || productIds.isEmpty()) {
                result.put(productId, priceStr)
            }
        }
    }

    /**
     * 处理 H5 getLocalPrice 回调
     * 入参 gearList 中可包含挡位对象（plan_id / product_id / pid / recharge_type / real_price / base_price / source_type）
     * 或 productId 字符串
     */
    @JavascriptInterface
    override fun getLocalPrice(param: Any?, handler: JsCallback<Any>?) {
        PvLOG.logError("DramaPayUtil_jsb", "H5 getLocalPrice start 入参: $param")
        val activity = resolveEvaActivity()
        if (activity == null) {
            handler?.respond(JsResponse(-1, "", "activity is null").toJson())
            return
        }
        try {
            initPayViewModel(activity)
            // Malformed JSON throws here. The catch below turns that into a -1 response.
            val jsonObj = JSONObject(param.toString())
            val gearList = jsonObj.optJSONArray("gearList")
            if (gearList == null || gearList.length() == 0) {
                handler?.respond(JsResponse(-1, "", "gearList is empty").toJson())
                return
            }

            ensurePriceCacheLoaded()

            val result = JSONObject()
            val productIdSet = mutableSetOf<String>()

            // 处理 gear 结构（pid 为原始 key）
            for (i in 0 until gearList.length()) {
                // Elements that are neither a JSONObject nor a non-empty string are ignored
                // silently.
                val gear = gearList[i]
                if (gear is JSONObject) {
                    putGearPrice(gear, result)
                } else if (gear is String && gear.isNotEmpty()) {
                    productIdSet.add(gear)
                }
            }

            if (productIdSet.isNotEmpty()) {
                putProductPrices(productIdSet, result)
            }

            // The result is empty when every gear lacked a pid and no requested product ID was in
            // the cache.
            if (result.length() == 0) {
                handler?.respond(JsResponse(-1, "", "no valid price data").toJson())
                return
            }

            PvLOG.logError("DramaPayUtil_jsb", "H5 getLocalPrice success : $result")
            // Code 0 marks success, and the data is the pid/productId-to-price object.
            handler?.respond(JsResponse(0, result, "").toJson())
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(
                "DramaPayUtil_jsb", "getLocalPrice exception: ${e.message}", e
            )
            handler?.respond(JsResponse(-1, "", "exception: ${e.message}").toJson())
        }
    }

    /**
     * 调用到native支付流程
     */
    @JavascriptInterface
    override fun pay(param: Any?, handler: JsCallback<Any>?) {
        PvLOG.logDebug("DramaPayUtil_jsb", "pay: $param")
        val activity = resolveEvaActivity()
        if (activity == null) {
            handler?.respond(JsResponse(-1, "", "activity is null").toJson())
            return
        }
        // This call sits outside the try, so an exception thrown while creating the view model is
        // not caught here.
        initPayViewModel(activity)
        try {
            // The handler is stored before the purchase starts so the catch below can still reply
            // through it.
            payHandler = handler
            viewModel?.pay(param, activity)
        } catch (e: Exception) {
            payHandler?.respond(JsResponse(-1, "", "param error").toJson())
        }
    }

    /**
     * 从 page（Activity 或 Fragment）解析宿主 PvEvaActivity
     */
    fun resolveEvaActivity(): PvEvaActivity? {
        var activity: PvEvaActivity? = null
        // Only a PvEvaActivity, or a Fragment attached to one, resolves. A detached fragment or
        // any other host yields null, and callers then reply "activity is null".
        if (host is PvEvaActivity) {
            activity = host as PvEvaActivity
        } else if (host is Fragment) {
            activity = (host as Fragment).activity as? PvEvaActivity
        }
        return activity
    }

    fun setLoginCallback(loginCallback: CashierRetentionRule?) {
        this.loginCallback = loginCallback
    }

    /**
     * Must be set for the H5 page to learn purchase outcomes from the collector in
     * initPayViewModel.
     */
    fun setH5PayCallback(h5PayCallback: PaymentCallback) {
        this.h5PayCallback = h5PayCallback
    }
}
