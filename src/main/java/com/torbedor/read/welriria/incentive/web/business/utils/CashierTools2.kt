/*
 * Fills each checkout gear's payment methods with display prices in the local currency and in US
 * dollars, then derives price differences, labels, cycle texts, tracking payloads and purchase
 * products from those prices. reportAndApplyLocalPrices reads the billing provider's cached string
 * and numeric price maps and its exchange rate, and passes them to applyLocalPrices for every gear
 * in gearList and retainGearList. Methods whose store price string is missing are collected and
 * reported. The localPriceInfo and usPriceInfo written there are shared state that
 * applyRefundPrices, isLocalDiscount, calculateGearDiff and the text getters read later, so prices
 * must be applied before those run. applyRefundPrices also sets hidePhasedSpecialOffers, which
 * changes what isLocalDiscount and therefore calculateGearDiff pick.
 */
package com.torbedor.read.welriria.incentive.web.business.utils

import app.billing.pricing.BillingProvider
import app.billing.pricing.ExchangeRate
import app.billing.pricing.PriceFormatUtils
import app.billing.pricing.Product
import app.billing.pricing.ProductIdHelper
import app.billing.pricing.PurchaseEventParams
import app.pricing.CouponFormatter
import app.pricing.PriceParser
import app.theme.StringRes2
import app.track.putIfAbsent
import app.unlock.stat.LocalizedStrings
import cashier.PvCashierData
import cashier.PvPriceInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import dradarel.PvPayTrace
import payment.gear.replacePlaceholders

/**
 * Mutates the gears in place and returns nothing. With a null provider, every map and the rate are
 * null, so each method falls back to prices built from its own stored amounts. Passing
 * shouldReport = false skips both the trace report and the refresh fetch.
 */
internal fun PvCashierData.reportAndApplyLocalPrices(
    billingProvider: BillingProvider?,
    shouldReport: Boolean = true,
) {
    PvLOG.logDebug("CashierTool2", "【收银台】【本地化】开始处理收银台档位的本地化价格，当前的收银台id:${this.schemeId}")

    // One list is shared by both gear lists, so a single report covers every gear of this cashier.
    val failedGears = mutableListOf<PvCheckoutGearPayMethod>()
    // These are numeric prices keyed the same way as the string map. A phased method needs a hit
    // in both maps to use store prices.
    val remoteCacheMap = billingProvider?.productPriceMap
    // This is null when the provider has no cached strings or reading them throws; in that case
    // loadLocalPriceMap has already started a background fetch.
    val priceMap = loadLocalPriceMap(billingProvider)
    this.gearList?.forEach {
        it.applyLocalPrices(priceMap, remoteCacheMap, billingProvider?.exchangeRateInfo, failedGears)
    }

    // retainGearList goes through the same maps, rate and failure list as gearList.
    retainGearList?.forEach {
        it.applyLocalPrices(priceMap, remoteCacheMap, billingProvider?.exchangeRateInfo, failedGears)
    }

    // 上报本地化价格获取失败的支付方式
    if (shouldReport && failedGears.isNotEmpty()) {
        // Each failed method becomes one segment built by describePayMethod, and the segments are
        // joined with a full-width semicolon.
        val failedGearStr = failedGears.joinToString("；") { it.describePayMethod() }
        PvPayTrace(
            page = "cashier",
            type = "partial prices error",
            msg = "google支付方式，scheme_id:${schemeId}，失败档位:${failedGearStr}"
        ).report()
        // 有本地价格缓存时，异步重新拉取价格，供下一次使用（不阻塞当前流程）
        if (priceMap != null) {
            // The fetch is fire-and-forget on GlobalScope with the IO dispatcher, so prices
            // already computed stay as they are and only a later call sees the refreshed map. It
            // is skipped when priceMap is null because loadLocalPriceMap already launched the same
            // fetch.
            GlobalScope.launch(Dispatchers.IO) {
                billingProvider?.fetchPriceMap()
            }
        }
    }
}

/**
 * 为档位下每个支付方式计算本地化价格与美元价格
 */
internal fun PvCheckoutGear.applyLocalPrices(
    priceMap: Map<String, String>?,
    priceNumMap: Map<String, Double>?,
    localExchangeRate: ExchangeRate?,
    failedGears: MutableList<PvCheckoutGearPayMethod>?
) {
    // This symbol is used for converted non-phased prices and as the last fallback symbol for
    // phased ones. It is "US$" when the rate gives none.
    val localUsd = PriceFormatUtils.getSymbolOrDefault(localExchangeRate, "US$")
    // A null or empty payWays leaves the gear untouched. Every method gets both price infos
    // overwritten, so repeated calls recompute from the same inputs.
    this.payWays?.takeIf { it.isNotEmpty() }?.forEach { payMethod ->
        if (payMethod.isPhasedRechargeType()) {
            // The key is built from the source type, productId and planId. It has to match how the
            // provider keyed its maps, otherwise every lookup misses and the method falls back.
            val priceKey = payMethod.getPriceKey()
            var originFallback = ""
            val localFallback: String
            var originNumFallback: Float? = null
            var originUsNumFallback: Float? = null
            var localNumFallback: Float? = null
            var localUsNum: Float? = null
            when (payMethod.getPlanSourceType()) {
                // Without a plan, the original and the offered price are the same store price, so
                // the offered values copy the original ones. Example: a store number of 35.0 at
                // rate 7.0 gives 5.0 US dollars for both origin and real.
                1050 -> {
                    originFallback = priceMap?.get(priceKey) ?: ""
                    localFallback = originFallback
                    val originNum = priceNumMap?.get(priceKey)
                    if (originNum != null) {
                        originNumFallback = originNum.toFloat()
                        val rate = localExchangeRate?.exchangeRate
                        // A missing or non-positive rate leaves the US numbers null, which forces
                        // the US$ fallback below instead of dividing by zero.
                        if (rate != null && rate > 0f) {
                            originUsNumFallback = (originNum / rate).toFloat()
                        }
                        localNumFallback = originNumFallback
                        localUsNum = originUsNumFallback
                    }
                }

                // With a plan, the original price comes from the plan key and the offered price
                // comes from the offer key.
                1060 -> {
                    originFallback = priceMap?.get(priceKey) ?: ""
                    val originNum = priceNumMap?.get(priceKey)
                    if (originNum != null) {
                        originNumFallback = originNum.toFloat()
                        val rate = localExchangeRate?.exchangeRate
                        if (rate != null && rate > 0f) {
                            originUsNumFallback = (originNum / rate).toFloat()
                        }
                        localNumFallback = originNumFallback
                        localUsNum = originUsNumFallback
                    }

                    // 订阅还需取优惠后的本地价格，取不到时沿用原价
                    val localPriceKey = payMethod.getLocalPriceKey()
                    // When no offer string exists, the offered text repeats the original.
                    // localNumFallback and localUsNum then keep the original values set above, so
                    // the method shows no discount.
                    localFallback = priceMap?.get(localPriceKey) ?: originFallback
                    val localNum = priceNumMap?.get(localPriceKey)
                    if (localNum != null) {
                        localNumFallback = localNum.toFloat()
                        val rate = localExchangeRate?.exchangeRate
                        if (rate != null && rate > 0f) {
                            localUsNum = (localNum / rate).toFloat()
                        }
                    }
                }

                else -> localFallback = ""
            }

            // This branch only runs for phased methods, so the fallback applies when the original
            // price string is empty or any of the four numbers is null, for example when the rate
            // is missing even though store prices were found.
            if (payMethod.isPhasedRechargeType() && originFallback.isEmpty()
                    || originNumFallback == null
                    || localNumFallback == null
                    || originUsNumFallback == null
                    || localUsNum == null) {
                // Stored amounts are divided by 100: realPrice 499 and basePrice 999 give 4.99 and
                // 9.99, and the texts here use the plain Float string after "US$".
                val formatPrice = payMethod.realPrice.toFloat() / 100
                val formatOriginPrice = payMethod.basePrice.toFloat() / 100
                payMethod.usPriceInfo = PvPriceInfo(
                    symbols = "US$",
                    origin = formatOriginPrice,
                    real = formatPrice,
                    originFormatStr = "US\$$formatOriginPrice",
                    realFormatStr = "US\$$formatPrice"
                )

                // The local info is the same US$ object as usPriceInfo, so later symbol
                // comparisons treat this method as priced in US$.
                payMethod.localPriceInfo = payMethod.usPriceInfo
                // Only a missing original price string counts as a reported failure. Missing
                // numbers or a missing rate fall back silently.
                if (originFallback.isEmpty() && failedGears != null) {
                    failedGears.add(payMethod)
                }
            } else {
                // US values are the store numbers divided by the rate. For example, origin 35.0
                // and offer 28.0 at rate 7.0 give 5.0 and 4.0.
                payMethod.usPriceInfo = PvPriceInfo(
                    symbols = "US$",
                    origin = originUsNumFallback,
                    real = localUsNum,
                    originFormatStr = "US$" + PriceParser.formatPrice(originUsNumFallback),
                    realFormatStr = "US$" + PriceParser.formatPrice(localUsNum)
                )

                // The symbol is parsed from the store strings, trying the original first and then
                // the offer. A blank or unparsable result falls back to localUsd.
                val realSymbol = ExchangeRate.parseFormattedPrice(originFallback)?.currencySymbol
                    ?: ExchangeRate.parseFormattedPrice(localFallback)?.currencySymbol
                val localSymbol = realSymbol?.takeIf { it.isNotBlank() } ?: localUsd

                // The store strings are kept untouched for display, while the numeric fields hold
                // the unconverted store numbers.
                payMethod.localPriceInfo = PvPriceInfo(
                    symbols = localSymbol,
                    origin = originNumFallback,
                    real = localNumFallback,
                    originFormatStr = originFallback,
                    realFormatStr = localFallback
                )
            }
        } else {
            // On the non-phased path, basePrice 999 and realPrice 499 give a US origin of 9.99 and
            // a US real of 4.99, whatever the maps contain.
            val formatPrice = payMethod.realPrice.toFloat() / 100
            val formatOriginPrice = payMethod.basePrice.toFloat() / 100
            payMethod.usPriceInfo = PvPriceInfo(
                symbols = "US$",
                origin = formatOriginPrice,
                real = formatPrice,
                originFormatStr = "US$" + PriceParser.formatPrice(formatOriginPrice),
                realFormatStr = "US$" + PriceParser.formatPrice(formatPrice)
            )

            // Conversion happens only when the rate has a visible currency symbol. At rate 7.0,
            // 4.99 becomes about 34.93 and is formatted through the rate's own format.
            if (localExchangeRate != null && localExchangeRate.hasVisibleCurrencySymbol()) {
                val localFormatPrice = formatPrice * localExchangeRate.exchangeRate
                val localFormatOriginPrice = formatOriginPrice * localExchangeRate.exchangeRate
                val originStr = localExchangeRate.format(PriceParser.formatPrice(localFormatOriginPrice))
                val realStr = localExchangeRate.format(PriceParser.formatPrice(localFormatPrice))
                // symbols is localUsd, the rate's symbol, and calculateGearDiff compares it with
                // the official method's parsed symbol.
                payMethod.localPriceInfo = PvPriceInfo(
                    symbols = localUsd,
                    origin = localFormatOriginPrice,
                    real = localFormatPrice,
                    originFormatStr = originStr,
                    realFormatStr = realStr
                )
            } else {
                //当汇率的货币单位获取不到的时候,直接使用'US'的符号显示
                payMethod.localPriceInfo = payMethod.usPriceInfo
            }
        }

        PvLOG.logDebug(
            "CashierTool2",
            "【收银台】【本地化】处理具体支付方式的本地化价格，支付方式是:${payMethod.rechargeType}，productId:${payMethod.productId},planId:${payMethod.planId}原价：${payMethod.basePrice}，现价：${payMethod.realPrice}，格式化后价格（本地化）：${payMethod.localPriceInfo} + 格式化后价格（美元）：${payMethod.usPriceInfo}"
        )
    }
}

private fun PvCheckoutGearPayMethod.describePayMethod(): String {
    // A non-empty planId selects the subscribe form, the same test that getPlanSourceType uses.
    val isSubscribe = !planId.isNullOrEmpty()
    return if (isSubscribe) {
        "subscribe:product_id:${productId},planId:${planId},"
    } else {
        "inApp:product_id=${productId},"
    }
}

/**
 * A null productId or planId becomes an empty string, so a key is always built.
 */
internal fun PvCheckoutGearPayMethod.getPriceKey(): String {
    val planSourceType = getPlanSourceType()
    return ProductIdHelper.buildProductId(planSourceType, productId ?: "", planId ?: "")
}

/**
 * This is the key for a plan's offered price, and it is looked up only in the 1060 branch of
 * applyLocalPrices.
 */
internal fun PvCheckoutGearPayMethod.getLocalPriceKey(): String {
    val planSourceType = getPlanSourceType()
    return ProductIdHelper.buildOfferPlanKey(planSourceType, productId ?: "", planId ?: "")
}

// 有 planId 为订阅（1060），否则为内购（1050）
private fun PvCheckoutGearPayMethod.getPlanSourceType(): Int {
    // A null planId and an empty planId both count as having no plan.
    return if (!planId.isNullOrEmpty()) 1060 else 1050
}

private fun loadLocalPriceMap(billingProvider: BillingProvider?): Map<String, String>? {
    // runCatching turns any exception from the provider or from the launch into a null result.
    return runCatching {
        // An empty cache is treated as no cache, so it also triggers a fetch.
        val cacheMap = billingProvider?.priceMap?.takeIf { it.isNotEmpty() }
        if (cacheMap != null) {
            PvLOG.logDebug("CashierTool2", "【收银台】【本地化】本地价格有缓存，直接返回")
            return@runCatching cacheMap
        }

        // 无缓存：异步触发预加载，供下一次使用（不阻塞当前流程）
        PvLOG.logDebug("CashierTool2", "【收银台】【本地化】异步触发预加载，不阻塞当前流程")
        // The fetch is not awaited. This call returns null, the current cashier falls back, and
        // later calls can use the filled cache.
        GlobalScope.launch(Dispatchers.IO) {
            billingProvider?.fetchPriceMap()
        }

        PvLOG.logDebug("CashierTool2", "【收银台】【本地化】无缓存，已触发异步预加载，立即返回 null")
        null
    }.getOrNull()
}

/**
 * Both the numbers and the texts must differ. Origin 9.99 and real 4.99 with different texts
 * counts as a discount; equal texts do not, even when the numbers differ.
 */
private fun PvPriceInfo.isDiscounted(): Boolean {
    return this.origin > this.real && this.realFormatStr != this.originFormatStr
}

/**
 * Returns false without local info or unless userDiscount is exactly 1. Phased methods also need
 * hidePhasedSpecialOffers to be false, a flag that applyRefundPrices sets.
 */
internal fun PvCheckoutGearPayMethod.isLocalDiscount(): Boolean {
    if (localPriceInfo == null) return false
    // 仅用户有优惠时才显示优惠
    if (userDiscount != 1) return false
    val isDiscount = if (isPhasedRechargeType()) {
        // 官方支付方式：隐藏周期优惠时不算优惠
        localPriceInfo?.isDiscounted() == true && !hidePhasedSpecialOffers
    } else {
        //其他支持优惠文案展示
        localPriceInfo?.isDiscounted() == true
    }
    return isDiscount
}

/**
 * elementType must equal "gear" exactly; null gives false.
 */
internal fun PvCheckoutGear.isGearElement(): Boolean {
    return this.elementType == "gear"
}

/**
 * calculateGearDiff also compares rechargeType with 36 directly when it finds the official method,
 * so both places have to change together.
 */
internal fun PvCheckoutGearPayMethod.isPhasedRechargeType(): Boolean {
    return rechargeType == 36
}

//================================分割线  计算档位内各支付方式相对官方支付方式的差价================================

/**
 * 为收银台所有档位计算并写入差价（diffLocal 字段）
 *
 * 流程：
 * 1) 合并所有档位（gearList + recommendGears）
 * 2) 确定使用的汇率
 * 3) 逐档调用 [calculateGearDiff] 计算 diffLocal
 *
 * @param exchangeRate 可选汇率配置（null 时内部获取）
 */
internal fun PvCashierData.calculateGearDiffs(exchangeRate: ExchangeRate? = null) {
    // 合并所有档位
    val allGears = (this.gearList ?: emptyList()) + (this.retainGearList ?: emptyList())

    // 处理实际使用的汇率（优先使用传入的，否则使用BillingProvider的）
    val actualExchangeRate = exchangeRate ?: BillingProvider.getProvider()?.exchangeRateInfo

    // 逐个计算每个档位的差价
    allGears.forEach { gear ->
        gear.calculateGearDiff(exchangeRate = actualExchangeRate, isReturnUsrGear = false)
    }
}

/**
 * 当前档位的差价计算，默认非回流档位。
 */
internal fun PvCheckoutGear.calculateGearDiff(isReturnUsrGear: Boolean = false, exchangeRate: ExchangeRate? = null):Unit {
    // Compares each method's local price with the official method's price in the same gear and
    // writes the positive gap into diffLocal. Every method of the gear ends with diffLocal set,
    // empty when no gap applies.
    PvLOG.logDebug("CashierTool2", "档位$gearId 开始【计算差价】")
    // A passed rate wins, otherwise the provider's rate is used. That rate may also be null and is
    // then handed to ExchangeRate.formatPrice as null.
    val actualExchangeRate = exchangeRate ?: BillingProvider.getProvider()?.exchangeRateInfo
    // orderToken is passed as currencyCode below, and it is empty when there is no provider.
    val countryName = BillingProvider.getProvider()?.orderToken ?: ""
    val gearPayMethod = payWays ?: emptyList()
    // 1. 找到官方支付方式
    val officiaGearPayMethod = gearPayMethod.firstOrNull { it.rechargeType == 36 }
    // For 1060 gears, the reference is the offered price only for returning-user gears or when the
    // official discount is shown; otherwise it is the original price. Other gears always use the
    // offered price. The same rule picks each method's own price below, so both sides are compared
    // alike.
    val officialPrice = if (sourceType == 1060) {
        if (isReturnUsrGear || officiaGearPayMethod?.isLocalDiscount() == true) {
            officiaGearPayMethod?.localPriceInfo?.real
        }else {
            officiaGearPayMethod?.localPriceInfo?.origin
        }
    }else {
        officiaGearPayMethod?.localPriceInfo?.real
    }
    val localSymbol = officiaGearPayMethod?.localPriceInfo?.symbols
    // This text pairs with officialPrice and is passed to ExchangeRate.formatPrice as
    // referenceFormattedPrice.
    val localPriceStr = if (sourceType == 1060) {
        if (isReturnUsrGear || officiaGearPayMethod?.isLocalDiscount() == true) {
            officiaGearPayMethod?.localPriceInfo?.realFormatStr
        }else {
            officiaGearPayMethod?.localPriceInfo?.originFormatStr
        }
    }else {
        officiaGearPayMethod?.localPriceInfo?.realFormatStr
    }
    PvLOG.logDebug("CashierTool2", "【计算差价】：官方支付方式存在：${officiaGearPayMethod != null} , 本地化后官方价格：${officialPrice}," +
            "货币单位：$localSymbol")
    // 档位支持官方支付方式
    if (officiaGearPayMethod != null && officialPrice != null) {
        // 遍历所有支付方式，为每个非官方方式计算差价
        gearPayMethod.forEach { payMethod ->
            val payMethodPrice = if (sourceType == 1060) {
                // isReturnUsrGear overrides each method's own discount state.
                if (isReturnUsrGear || payMethod.isLocalDiscount()) {
                    payMethod.localPriceInfo?.real
                }else {
                    payMethod.localPriceInfo?.origin
                }
            }else payMethod.localPriceInfo?.real

            // The official method itself never shows a difference.
            if (payMethod.isPhasedRechargeType()) {
                PvLOG.logDebug("CashierTool2", "【计算差价】：支付方式${payMethod.rechargeType} ,差价直接置空")
                // 当前支付官方方式，无需计算差价
                payMethod.diffLocal = ""
            }else if (payMethodPrice != null && payMethod.localPriceInfo?.symbols == localSymbol) {
                // 货币单位相同，计算差价
                val diff = officialPrice - payMethodPrice
                PvLOG.logDebug("CashierTool2", "【计算差价】：支付方式${payMethod.rechargeType} 本地化价格，官方：${officialPrice},自己：$payMethodPrice ," +
                        "差价：$diff")
                // Only a cheaper method shows a difference. Official 34.93 against card 29.99
                // gives 4.94, while an equal or more expensive method gives a difference below
                // 0.01 and an empty string.
                if (diff < 0.01f) {
                    // 差价过小，显示空字符串
                    payMethod.diffLocal = ""
                } else {
                    // The difference is passed both as a formatted string and as a number, with
                    // the method's own symbol as the fallback.
                    val localDiff = ExchangeRate.formatPrice(
                        PriceParser.formatPrice(diff),  // 格式化差价
                        diff,
                        actualExchangeRate,
                        currencyCode = countryName,
                        symbolFallback = payMethod.localPriceInfo?.symbols,
                        referenceFormattedPrice = localPriceStr
                    )
                    payMethod.diffLocal = localDiff
                    PvLOG.logDebug("CashierTool2", "【计算差价】：支付方式${payMethod.rechargeType} 差价最终：${payMethod.diffLocal}")
                }
            } else {
                // 价格缺失或货币单位不同，无法计算差价
                PvLOG.logDebug("CashierTool2", "【计算差价】：支付方式${payMethod.rechargeType} 本地化价格为${payMethodPrice}, " +
                        "货币符号：${payMethod.localPriceInfo?.symbols},差价直接置空")
                // This is reached when the price is missing or the symbols differ, for example
                // when one method fell back to US$ and the official one did not.
                payMethod.diffLocal = ""
            }
        }
    } else {
        // 档位不支持官方支付方式，只展示本地化价格（不展示差价）
        gearPayMethod.forEach { payMethod ->
            payMethod.diffLocal = ""
        }
    }
}

//================================= 分割线  以下扩展同时处理了是否为周期性档位的价格展示差异且会展示不同类型的文案 =================================

/**
 * 获取档位对应的周期文案
 */
internal fun PvCheckoutGear.getCycleText(): String {
    // baseCycle values 1 to 4 map to the day, week, month and year strings. Any other value,
    // including 0, gives an empty string.
    return when (baseCycle) {
        1 -> LocalizedStrings.getString2(StringRes2.cycleDay)
        2 -> LocalizedStrings.getString2(StringRes2.cycleWeek)
        3 -> LocalizedStrings.getString2(StringRes2.cycleMonth)
        4 -> LocalizedStrings.getString2(StringRes2.cycleYear)
        else -> ""
    }
}

/**
 * 获取档位对应的周期名称
 */
internal fun PvCheckoutGear.getCycleName(): String {
    // Uses the same mapping as getCycleText but returns fixed names, which go into tracking;
    // unknown values give "none".
    return when (baseCycle) {
        1 -> "day"
        2 -> "week"
        3 -> "month"
        4 -> "year"
        else -> "none"
    }
}

/**
 * Adjusts only phased methods that already have localPriceInfo, so it must run after
 * applyLocalPrices. It rewrites origin, and sometimes real, so that the shown original is
 * basePrice converted by the rate. It also sets hidePhasedSpecialOffers, which isLocalDiscount
 * reads afterwards.
 */
internal fun PvCheckoutGear.applyRefundPrices(billingManager: BillingProvider?) {
    val actualExchangeRate = billingManager?.exchangeRateInfo
    val recycleGearPayMethod = this.payWays?.filter { it.isPhasedRechargeType() }
    recycleGearPayMethod?.forEach { payMethod ->
        // 汇率可用时使用本地化价格；无本地化价格信息直接跳过
        val isLocalAvailable = actualExchangeRate?.hasVisibleCurrencySymbol() ?: false
        // Despite its name, this value comes from basePrice: 999 gives 9.99, which becomes the
        // shown original price.
        val usdRealPrice = payMethod.basePrice.toFloat() / 100f
        val localPriceInfo = payMethod.localPriceInfo ?: return@forEach

        // 用户有优惠且商店返回了优惠价，显示商店优惠
        if (payMethod.userDiscount == 1 && localPriceInfo.real < localPriceInfo.origin) {
            payMethod.hidePhasedSpecialOffers = false
            PvLOG.logDebug("CashierTool2", "[回流] 官方支付 - 本地化价格 显示商店返回优惠")
        } else {
            //  计算服务端原价的本地化价格 + 格式化字符串
            val localRealPrice = if (isLocalAvailable && actualExchangeRate != null) {
                // At rate 7.0, 9.99 becomes about 69.93.
                usdRealPrice * actualExchangeRate.exchangeRate
            } else {
                usdRealPrice
            }
            val localRealFormatStr = if (isLocalAvailable && actualExchangeRate != null) {
                actualExchangeRate.format(PriceParser.formatPrice(price = localRealPrice))
            }else {
                "US$" + PriceParser.formatPrice(usdRealPrice)
            }

            // 商店返回了优惠价，但本地不显示优惠
            if (localPriceInfo.real < localPriceInfo.origin) {
                PvLOG.logDebug("CashierTool2", "[回流] 官方支付 - 商店返回优惠,但是本地配置不显示优惠")
                val localOrgPrice = payMethod.usPriceInfo?.origin ?: 0f
                val localOrgFormatPrice = payMethod.usPriceInfo?.originFormatStr ?: ""
                val localServerPrice = payMethod.localPriceInfo?.origin ?: 0f
                val localServerFormatPrice = payMethod.localPriceInfo?.originFormatStr ?: ""
                // The store original becomes the offered price only when both the US and the local
                // store originals are below the server values, for example 8.99 below 9.99 and
                // 62.93 below 69.93.
                if (localOrgPrice < usdRealPrice && (localServerPrice < localRealPrice)) {
                    // 商店原价低于服务端价格：现价使用商店原价
                    PvLOG.logDebug("CashierTool2", "[回流] 官方支付 - 回流会强制显示差价，则要求：realPrice使用Google返回的基础价格，originPrice使用 我们后端返回价格：$localRealPrice")
                    payMethod.localPriceInfo = payMethod.localPriceInfo?.copy(real = localServerPrice, realFormatStr = localServerFormatPrice)
                    payMethod.usPriceInfo = payMethod.usPriceInfo?.copy(real = localOrgPrice, realFormatStr = localOrgFormatPrice)
                }else {
                    // 现价使用服务端返回的现价
                    PvLOG.logDebug("CashierTool2", "[回流] 官方支付 - 使用服务端返回价格显示")
                    // Otherwise the offered price comes from realPrice: 499 gives 4.99, or about
                    // 34.93 locally at rate 7.0.
                    val usdPrice = payMethod.realPrice.toFloat() / 100f
                    val localPrice = if (isLocalAvailable && actualExchangeRate != null) {
                        usdPrice * actualExchangeRate.exchangeRate
                    } else {
                        usdPrice
                    }
                    val localPriceStr = if (isLocalAvailable && actualExchangeRate != null) {
                        actualExchangeRate.format(PriceParser.formatPrice(price = localPrice))
                    } else {
                        "US$" + PriceParser.formatPrice(usdPrice)
                    }
                    payMethod.localPriceInfo = payMethod.localPriceInfo?.copy(real = localPrice, realFormatStr = localPriceStr)
                    payMethod.usPriceInfo = payMethod.usPriceInfo?.copy(real = usdPrice, realFormatStr = "US$" + PriceParser.formatPrice(usdPrice))
                }
            }

            // 原价显示为服务端价格的本地化结果，不显示周期优惠
            PvLOG.logDebug("CashierTool2", "[回流] 官方支付 - 本地化价格 显示服务端返回的价格: $localRealPrice $localRealFormatStr，不显示周期优惠")
            // This runs on every non-discount path after any change to real above, so origin
            // always ends as the converted basePrice.
            payMethod.localPriceInfo = payMethod.localPriceInfo?.copy(origin = localRealPrice, originFormatStr = localRealFormatStr)
            payMethod.usPriceInfo = payMethod.usPriceInfo?.copy(origin = usdRealPrice, originFormatStr = "US$" + PriceParser.formatPrice(usdRealPrice))
            // With this flag set, isLocalDiscount returns false for the method, so
            // calculateGearDiff uses origin unless the gear is a returning-user gear.
            payMethod.hidePhasedSpecialOffers = true
        }
    }
}

/**
 * 获取本地化价格展示，非官方支付方式且非美元时带 ≈ 前缀
 * @param showOffer 为 true 时展示优惠后价格，否则展示原价
 * @return 本地化价格展示，无价格信息时为空字符串
 */
internal fun PvCheckoutGearPayMethod.getLocalPriceDisplay(showOffer: Boolean): String {
    // Returns an empty string when there is no local info.
    val locPrice = localPriceInfo ?: return ""

    // 非官方支付方式且非美元，加 ≈ 前缀
    val formatStr = if (!isPhasedRechargeType() && locPrice.symbols != "US$") {
        val price = if (showOffer) locPrice.realFormatStr else locPrice.originFormatStr
        "≈$price"
    } else {
        if (showOffer) locPrice.realFormatStr  else locPrice.originFormatStr
    }

    return formatStr ?: ""
}

/**
 * 获取本地化价格展示（优惠后价格）
 * @return 本地化价格展示，无价格信息时为空字符串
 */
internal fun PvCheckoutGearPayMethod.getLocalPriceText(): String {
    return localPriceInfo?.let { priceInfo ->
        if (isPhasedRechargeType()) {
            // 官方支付方式直接展示本地化价格
            priceInfo.realFormatStr
        } else if (priceInfo.symbols == "US$") {
            //美国本地化，不用额外展示 美元价格
            priceInfo.realFormatStr
        } else {
            // 非美元本地化价格加 ≈ 前缀
            "\u2248${priceInfo.realFormatStr}"
        }
    } ?: ""
}

/**
 * 获取美元价格展示，官方支付方式或美元本地化时返回 null
 */
internal fun PvCheckoutGearPayMethod.getUsPriceText(): String? {
    // The US$ offered text is returned only as a second line beside a converted non-US$ price.
    return if (isPhasedRechargeType() || localPriceInfo?.symbols == "US$") {
        null
    } else {
        usPriceInfo?.realFormatStr
    }
}

/**
 * 获取标签文案
 * @param rechargeType 当前支付方式
 * @param countDownText 倒计时文案，由外部传入
 */
internal fun PvCheckoutGear.getMarkText(rechargeType: Int?, countDownText: String?): String {
    // markType 1 uses the gear's own mark, 2 the mark of the method matching rechargeType, 3 the
    // countdown text, and 4 both joined by a space. Other values give an empty string.
    return when (this.markType) {
        1 -> this.mark ?: ""
        2 -> if (rechargeType != null) {
            this.payWays?.firstOrNull { it.rechargeType == rechargeType }?.payMethodMark ?: ""
        } else {
            ""
        }

        3 -> countDownText ?: ""
        // 1050 gears, or gears without a mark, show only the countdown.
        4 -> {
            // 标签与倒计时文案组合展示，中间加空格
            if (!this.mark.isNullOrEmpty() && this.sourceType != 1050) {
                "${this.mark ?: ""} ${countDownText ?: ""}"
            }else {
                countDownText ?: ""
            }
        }
        else -> ""
    }
}

/**
 * 1060 gears are split by benefitType 2, and any source type other than 1050 or 1060 gives
 * "other".
 */
internal fun PvCheckoutGear.getGearType(): String {
    return when (sourceType) {
        1050 -> {
            "recharge"
        }

        1060 -> {
            if (benefitType == 2) {
                "subscribe_coin"
            } else {
                "subscribe_vip"
            }
        }

        else -> {
            "other"
        }
    }
}

/**
 * Falls back to the first method when the type is null or not found, and returns null when payWays
 * is null or empty.
 */
internal fun PvCheckoutGear.findPayMethod(selectedRechargeType: Int?): PvCheckoutGearPayMethod? {
    return (payWays ?: emptyList()).let { methods ->
        selectedRechargeType?.let { type ->
            methods.find { it.rechargeType == type }
        } ?: methods.firstOrNull()
    }
}

/**
 * Returns an empty string without local info, even when cycleDesc is set, and a null template also
 * gives an empty string. Both placeholders are filled from the local texts after
 * CouponFormatter.wrapBidi.
 */
internal fun PvCheckoutGearPayMethod.formatCycleDesc(): String {
    return if (localPriceInfo == null) {
        ""
    } else {
        cycleDesc?.let { template ->
            template.replacePlaceholders(
                "{dis_price}" to CouponFormatter.wrapBidi(localPriceInfo?.realFormatStr ?: ""),
                "{source_price}" to CouponFormatter.wrapBidi(localPriceInfo?.originFormatStr ?: "")
            )
        } ?: ""
    }
}

/**
 * list_price and recharge_amount carry the raw stored amounts, not divided by 100. recharge_amount
 * is "0" when no method is found.
 */
internal fun PvCheckoutGear.buildGearPayloadJson(rechargeType: Int?): JSONObject {
    val methodForLog = this.findPayMethod(rechargeType)
    val payLoad = JSONObject()
    payLoad.putIfAbsent("gear_type", this.getGearType())
    // 1060 gears report the cycle name and discount state, while other gears report coin counts.
    if (this.sourceType == 1060) {
        // 订阅档位埋点
        payLoad.putIfAbsent("position", "vipcard")
        payLoad.putIfAbsent("gear_id", this.gearId)

        payLoad.putIfAbsent("subscribe_vip_type_gear_id", this.gearId)
        payLoad.putIfAbsent("subscribe_vip_type", this.getCycleName())
        if (methodForLog != null) {
            // is_discounts is written only when a method is found, and list_price only for users
            // with userDiscount 1.
            if (methodForLog.userDiscount == 1) {
                payLoad.putIfAbsent("is_discounts", true)
                payLoad.putIfAbsent("list_price", "${methodForLog.basePrice}")
            } else {
                payLoad.putIfAbsent("is_discounts", false)
            }
        }
    }else {
        //收银台档位埋点
        payLoad.putIfAbsent("position", "收银台档位")
        payLoad.putIfAbsent("gear_id", this.gearId)

        payLoad.putIfAbsent("coins_num", "${this.coinAmount}")
        // The selected method's giftBonus is added to the gear bonus: 100 and 20 give "120".
        payLoad.putIfAbsent("bonus_num", "${this.bonusAmount + (methodForLog?.giftBonus ?: 0)}")
    }
    payLoad.putIfAbsent("recharge_amount", "${methodForLog?.realPrice ?: 0}")

    return payLoad
}

/**
 * Builds the same keys and values as buildGearPayloadJson for the same gear and rechargeType.
 */
internal fun PvCheckoutGear.buildGearTrackJson(rechargeType: Int?): JSONObject {
    val methodForLog = this.findPayMethod(rechargeType)
    val payLoad = JSONObject()
    payLoad.putIfAbsent("gear_type", this.getGearType())
    if (this.sourceType == 1060) {
        // 订阅档位埋点
        payLoad.putIfAbsent("position", "vipcard")
        payLoad.putIfAbsent("gear_id", this.gearId)

        payLoad.putIfAbsent("subscribe_vip_type_gear_id", this.gearId)
        payLoad.putIfAbsent("subscribe_vip_type", this.getCycleName())
        if (methodForLog != null) {
            if (methodForLog.userDiscount == 1) {
                payLoad.putIfAbsent("is_discounts", true)
                payLoad.putIfAbsent("list_price", "${methodForLog.basePrice}")
            } else {
                payLoad.putIfAbsent("is_discounts", false)
            }
        }
    }else {
        //收银台档位埋点
        payLoad.putIfAbsent("position", "收银台档位")
        payLoad.putIfAbsent("gear_id", this.gearId)

        payLoad.putIfAbsent("coins_num", "${this.coinAmount}")
        payLoad.putIfAbsent("bonus_num", "${this.bonusAmount + (methodForLog?.giftBonus ?: 0)}")
    }
    payLoad.putIfAbsent("recharge_amount", "${methodForLog?.realPrice ?: 0}")

    return payLoad
}

/**
 * Only signStatus 1 counts as signed.
 */
internal fun PvPayMethodInfo.isSigned(): Boolean {
    return signStatus == 1
}

/**
 * Copies this method's ids and price together with the gear's ids into a Product. Null ids become
 * empty strings.
 */
internal fun PvCheckoutGearPayMethod.buildPayEvent(gear: PvCheckoutGear, schemeId: String, eventParam: PurchaseEventParams, rechargeName: String = "", signStatus:Int = 0): Product {
    // The official method always sends autoPay 0, whatever signStatus is passed.
    val autoRefresh = if (isPhasedRechargeType()) {
        // 官方支付方式不传签约状态
        0
    }else {
        signStatus
    }

    // The benefit type is sent only for 1060 gears; all other gears send 0.
    val subscriptionBenefitType = if (gear.sourceType == 1060) {
        gear.benefitType
    }else {
        0
    }

    return Product(
        sourceType = gear.sourceType,
        rechargeType = this.rechargeType,
        rechargeName = rechargeName,
        productId = this.productId ?: "",
        itemId = gear.gearId ?: "",// itemId 为档位的 gearId
        schemeId = schemeId,
        gearToken = this.gearToken ?: "",
        realPrice = this.realPrice,
        eventParams = eventParam,
        subBasePlanId = this.planId ?: "",
        autoPay = autoRefresh,
        subscriptionBenefitType = subscriptionBenefitType,// 订阅档位的权益类型
    )
}
