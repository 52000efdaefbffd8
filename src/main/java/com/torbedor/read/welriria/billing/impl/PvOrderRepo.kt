/*
 * Talks to the billing server over HTTP: it creates an order for a Product, looks up an order's
 * status, fetches the SKU list and reports completed Google Play purchases. Each call builds its
 * URL from getHttp().getHostPath() and sends it through the shared fetcher. The body text then
 * passes through parseStringResponse, and the first three calls map it into a typed result with
 * ParsedResponse. Failures surface differently: createOrder returns an OrderResult flagged
 * localError, getOrderStatus and getSkuList return null, and notify lets exceptions reach its
 * caller.
 */
package com.torbedor.read.welriria.billing.impl

import app.InstallSourceUtil
import app.billing2.OrderResult
import app.billing2.OrderStatus
import app.billing2.SkuList
import com.android.billingclient.api.Purchase
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.HttpResponse
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.billing.pricing.Product
import java.net.URLEncoder

/**
 * Keeps no state between calls, so the methods can be called in any order.
 */
class PvOrderRepo {

    /**
     * 创建订单
     */
    suspend fun createOrder(product: Product): OrderResult =
        withContext(Dispatchers.IO) {
            PvLOG.logInfo(TAG, "创建订单~")
            try {
                val url = getHttp().getHostPath() + "/trade/open/payment/submit_order"
                val resp = getFetcher().fetch {
                    setUrl(url)
                    setMethod(Method.POST)
                    val parameters = product.toAnalyticsMap()
                    // Order parameters are written to the debug log only once
                    // InstallSourceUtil.sourceResolved is true.
                    if (InstallSourceUtil.sourceResolved) {
                        PvLOG.logDebug(TAG, "订单参数:$parameters")
                    }
                    // Entries with null values are dropped, so a map like {"a" to "1", "b" to
                    // null} is sent as just a=1.
                    setParams(parameters.mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
                }
                // Checking the body with parseStringResponse first means an HTTP 4xx/5xx status or
                // a null body throws before any parsing; the raw resp is attached before
                // getBodyOrThrow runs.
                val response = ParsedResponse<OrderResult>(withContext(Dispatchers.IO) { parseStringResponse(resp) }, OrderResult::class.java)
                    .apply { response = resp }
                    .getBodyOrThrow()
                PvLOG.logDebug(TAG, "订单信息：$response")
                response
            } catch (e: Exception) {
                val msg = "创建订单失败："
                PvLOG.logErrorWithThrowable(TAG, msg, e)
                // A PvHttpException keeps its code, and its message is joined to the cause's
                // message with a newline. For example, "http code == 500" with no cause becomes
                // "http code == 500\n".
                when (e) {
                    is PvHttpException -> OrderResult(
                        localError = true,
                        localErrorCode = e.code,
                        localErrorMsg = "${e.message ?: ""}\n${e.cause?.message ?: ""}"
                    )
                    else -> OrderResult(
                        localError = true,
                        localErrorMsg = e.message ?: ""
                    )
                }
            }
        }

    /**
     * 获取订单状态
     */
    suspend fun getOrderStatus(id: String): OrderStatus? =
        withContext(Dispatchers.IO) {
            PvLOG.logInfo(TAG, "获取订单状态~")
            try {
                val url = getHttp().getHostPath() + "/trade/open/payment/status"
                // No method is set here, so the fetcher's default is used, and order_id is the
                // only parameter.
                val resp = getFetcher().fetch {
                    setUrl(url)
                    val parameter = mutableMapOf<String, String>()
                    parameter["order_id"] = id
                    setParams(parameter)
                }
                val response = ParsedResponse<OrderStatus>(withContext(Dispatchers.IO) { parseStringResponse(resp) }, OrderStatus::class.java)
                    .apply { response = resp }
                    .getBodyOrThrow()
                PvLOG.logInfo(TAG, "订单状态：$response")
                response
            } catch (e: Exception) {
                // Any Exception is printed and turned into null, so callers cannot tell a failed
                // request from a failed parse.
                e.printStackTrace()
                null
            }
        }
    /**
     * 获取商品列表
     */
    suspend fun getSkuList(): SkuList? = try {
        // Unlike the other methods, this fetch is not wrapped in withContext(Dispatchers.IO); only
        // the body handling is.
        val url = getHttp().getHostPath() + "/trade/open/sku_list"
        val resp = getFetcher().fetch {
            setUrl(url)
        }
        ParsedResponse<SkuList>(withContext(Dispatchers.IO) { parseStringResponse(resp) }, SkuList::class.java)
            .apply { response = resp }
            .getBodyOrThrow()
    } catch (e: Throwable) {
        // Catches Throwable, logs only its message at debug level and returns null.
        PvLOG.logDebug(TAG, "getSkuList: ${e.message}")
        null
    }

    /**
     * 支付成功之后，通知服务端
     */
    suspend fun notify(params: List<Purchase>): String =
        withContext(Dispatchers.IO) {
            PvLOG.logInfo(TAG, "支付成功之后，通知服务端~")
            val array = JsonArray()
            params.forEach {
                val jsonObject = JsonObject()
                jsonObject.addProperty("receipt", it.purchaseToken)
                // Each purchase gets the fixed value 36 for recharge_type.
                jsonObject.addProperty("recharge_type", 36)
                val accountIdentifiers = it.accountIdentifiers
                if (accountIdentifiers != null) {
                    jsonObject.addProperty("order_id", accountIdentifiers.obfuscatedProfileId)
                    jsonObject.addProperty("profile_id", accountIdentifiers.obfuscatedAccountId)
                    // Only the first product ID of each purchase is sent.
                    jsonObject.addProperty("product_id", it.products[0])
                }
                array.add(jsonObject)
            }
            val url = getHttp().getHostPath() + "/trade/open/payment/notify"
            val resp = getFetcher().fetch {
                setUrl(url)
                setMethod(Method.POST)
                // The whole array is sent as one URL-encoded pay_list value; an empty purchase
                // list encodes "[]" as "%5B%5D".
                val encode = URLEncoder.encode(array.toString(), "UTF-8")
                val parameters = mutableMapOf<String, String>()
                parameters["pay_list"] = encode
                setParams(parameters)
            }
            // Returns the raw response text; HTTP errors and a null body propagate as exceptions.
            parseStringResponse(resp)
        }

    // Rejects HTTP error codes and returns the response body as text
    private fun parseStringResponse(resp: HttpResponse): String {
        // Codes of 400 and above are rejected, so a 404 throws "http code == 404", while 3xx codes
        // pass through.
        if (resp.code >= 400) {
            throw PvHttpResponseException(resp.code, "http code == ${resp.code}").attachResponse(resp)
        }
        // A null body fails with CODE_PARSE_ERROR (-1) so it is still reported as a parse error rather than an
        // empty string.
        return resp.body.string
            ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(resp)
    }

    companion object {
        private const val TAG = "Billing_OrderRepo"
    }
}
