/*
 * Holds the user's local billing currency state: the currency code, the symbol layout, a
 * server-supplied rate and a rate derived from Google Play prices. onGoogleLocalCurrencyInit fills
 * this state. It first fetches the server rate on the IO dispatcher, then computes the Google rate
 * from price micros and usdBenchmarkPrice, and finally parses the symbol layout from the formatted
 * price. getExchangeRate reads the state back, preferring the server rate, and returns null until
 * a symbol has been parsed. usdBenchmarkPrice must be assigned before the init call, or no Google
 * rate is computed. The public maps are concurrent caches, and the snapshot functions return
 * copies of them.
 */
package com.torbedor.read.welriria.billing.impl

import com.android.billingclient.api.ProductDetails
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.Method
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.billing.pricing.ExchangeRate

object PvLocalCurrencyCache {

    /** 货币符号缓存 */
    val currencySymbols = ConcurrentHashMap<String, String>()

    /** 定价阶段缓存 */
    val pricingPhases = ConcurrentHashMap<String, ProductDetails.PricingPhase>()

    /** 汇率缓存 */
    val exchangeRates = ConcurrentHashMap<String, Double>()

    /** 浮点缓存 */
    val floatCache = ConcurrentHashMap<String, Float>()

    /** 本地货币符号（从 Google 价格解析） */
    var currencySymbol: String = ""
        /**
         * Only onGoogleLocalCurrencyInit writes this. An empty value means no symbol was parsed,
         * and getExchangeRate then returns null.
         */
        private set

    /** 币种符号前缀 */
    private var symbolPrefix: String = ""

    /** 币种符号后缀 */
    private var symbolSuffix: String = ""


    /** 用户本地的货币代码，例如 "USD"、"EUR"、"CNY" */
    var currencyCode: String = ""
        /**
         * Keeps its previous value when the init call passes a null currency code.
         */
        private set

    /** 用户本地相对于美元的当前汇率（从服务端获取的汇率） */
    private var serverRate: Float = 0f

    /** 由 Google priceAmountMicros 与美元基准价格计算的汇率，服务端汇率无效时使用 */
    var googleRate: Float = 0f
        /**
         * Written only when both the micros and usdBenchmarkPrice are positive; otherwise the
         * previous value stays.
         */
        private set

    /** Google Play基准档位的美元价格 */
    var usdBenchmarkPrice: Float = 0f

    /**
     * Read-only view of the server rate, where 0 means no valid server rate.
     */
    fun currentServerRate(): Float = serverRate

    /** 去除不可见的格式字符及 Bidi 控制字符 */
    private fun String.stripBidiControls(): String = buildString(length) {
        for (char in this@stripBidiControls) {
            val type = Character.getType(char)
            // Drops every FORMAT-category character plus the listed bidi marks, so a price wrapped
            // in right-to-left marks reaches the parser as symbol and digits only.
            if (type == Character.FORMAT.toInt() ||
                char == '\u061C' || char == '\u200E' || char == '\u200F' ||
                char == '\u202A' || char == '\u202B' || char == '\u202C' || char == '\u202D' || char == '\u202E'
            ) continue
            append(char)
        }
    }

    /**
     * 获取当前汇率缓存
     * @return 汇率缓存的副本，无数据时返回null
     */
    fun snapshotExchangeRates(): Map<String, Double>? =
        exchangeRates.takeIf { it.isNotEmpty() }?.toMap()

    /**
     * 获取货币符号缓存
     * @return 货币符号缓存的副本，无数据时返回null
     */
    fun snapshotCurrencySymbols(): Map<String, String>? =
        currencySymbols.takeIf { it.isNotEmpty() }?.toMap()

    /**
     * 获取汇率信息（优先使用服务端汇率，无则用Google计算汇率）
     * @return 汇率实体类，货币符号为空或无有效汇率时返回null
     */
    fun getExchangeRate(): ExchangeRate? {
        // Without a symbol, no rate is returned, even when a server or Google rate is known.
        if (currencySymbol.isEmpty()) {
            PvLOG.logDebug("Billing_LocalCurrency", "获取汇率失败：货币符号为空（需要从 Google 价格解析）")
            return null
        }
        // The server rate wins whenever it is positive, and the Google rate serves only as the
        // fallback.
        return when {
            serverRate > 0f -> {
                PvLOG.logDebug("Billing_LocalCurrency", "使用服务端汇率: $serverRate, 货币符号: $currencySymbol")
                ExchangeRate(serverRate, currencySymbol, symbolPrefix, symbolSuffix)
            }
            googleRate > 0f -> {
                PvLOG.logDebug("Billing_LocalCurrency", "使用 Google 计算汇率: $googleRate, 货币符号: $currencySymbol")
                ExchangeRate(googleRate, currencySymbol, symbolPrefix, symbolSuffix)
            }
            else -> {
                PvLOG.logWarn("Billing_LocalCurrency", "获取汇率失败：服务端汇率和 Google 汇率均无效")
                null
            }
        }
    }

    /**
     * 根据 Google 商品价格初始化本地货币信息，并请求服务端汇率
     *
     * @param priceAmountMicros 本地价格（微单位），结合 usdBenchmarkPrice 计算 Google 汇率
     * @param localPrice 当前本地币种的 formatted 字面量，如 "￥68.00"
     * @param priceCurrencyCode 当前 ProductDetails 的ISO标准货币代码
     */
    suspend fun onGoogleLocalCurrencyInit(priceAmountMicros: Long, localPrice: String?, priceCurrencyCode: String?) {
        PvLOG.logDebug("Billing_LocalCurrency", "本地币种代码: $priceCurrencyCode, Google本地价格: $localPrice")
        // A null code keeps the code already stored instead of clearing it.
        currencyCode = priceCurrencyCode ?: currencyCode
        // 使用 Dispatchers.IO 的 withContext{...} 发起网络请求
        withContext(Dispatchers.IO) {
            var rate: ExchangeRate? = null
            try {
                // 拼接本地host+path
                val url = getHttp().getHostPath() + "/trade/open/payment/rate"
                val parsed = try {
                    val response = getFetcher().fetch {
                        setUrl(url)
                        setMethod(Method.GET)
                        // A null currency code is sent as an empty parameter value.
                        setParams(mutableMapOf("currency" to priceCurrencyCode.orEmpty()))
                    }
                    val body = withContext(Dispatchers.IO) {
                        // An HTTP status of 400 or above becomes a PvHttpResponseException, which
                        // the inner catch turns into a null result.
                        if (response.code >= 400) {
                            throw PvHttpResponseException(response.code, "http code == ${response.code}").attachResponse(response)
                        }
                        response.body.string
                            ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                    }
                    ParsedResponse<ExchangeRate>(body, ExchangeRate::class.java).apply { this.response = response }
                } catch (e: PvHttpException) {
                    null
                }
                if (parsed != null) {
                    rate = parsed.getBodyOrThrow()
                }
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("Billing_LocalCurrency", "请求服务端汇率失败", e)
            }
            // Any failure resets the server rate to 0 rather than keeping an older value, so
            // getExchangeRate falls back to the Google rate.
            serverRate = rate?.exchangeRate ?: 0f
            PvLOG.logDebug("Billing_LocalCurrency", "从服务端获取汇率值: $serverRate (货币: $priceCurrencyCode)")
        }
        PvLOG.logDebug("Billing_LocalCurrency", "Google基准档位的美元价格 $usdBenchmarkPrice")
        // Google 本地汇率计算（基于 priceAmountMicros 与美元基准价格）
        runCatching{
            if (priceAmountMicros > 0 && usdBenchmarkPrice > 0f) {
                val localPriceValue = priceAmountMicros / 1_000_000.0
                // Example: 68_000_000 micros gives 68.0 local, and with a benchmark of 9.99 the
                // rate is about 6.807 local units per dollar.
                googleRate = (localPriceValue / usdBenchmarkPrice).toFloat()
                PvLOG.logDebug("Billing_LocalCurrency", "Google 精准汇率: micros=$priceAmountMicros, 本地价格=$localPriceValue, 基准=$usdBenchmarkPrice, 汇率=$googleRate")
            }
            // A null or blank formatted price leaves the stored symbol layout untouched.
            if (!localPrice.isNullOrBlank()) {
                val cleaned = localPrice.stripBidiControls()
                val parsed = ExchangeRate.parseFormattedPrice(cleaned)
                // A failed parse clears the symbol and its layout, which makes getExchangeRate
                // return null.
                if (parsed == null || parsed.currencySymbol.isNullOrEmpty()) {
                    symbolPrefix = ""
                    symbolSuffix = ""
                    currencySymbol = ""
                    PvLOG.logDebug("Billing_LocalCurrency", "从 Google 样本未解析出货币符号，布局置空（getExchangeRate 将返回 null）")
                } else {
                    symbolPrefix = parsed.prefix
                    symbolSuffix = parsed.suffix
                    // The symbol is trimmed, but the prefix and suffix are stored exactly as
                    // parsed, so their spacing is preserved for formatting.
                    currencySymbol = parsed.currencySymbol!!.trim()
                    PvLOG.logDebug("Billing_LocalCurrency", "从 Google 样本解析: symbol=$currencySymbol, prefix='$symbolPrefix', suffix='$symbolSuffix', numeric='${parsed.numericRaw}'")
                }
            }

        }
    }
}
