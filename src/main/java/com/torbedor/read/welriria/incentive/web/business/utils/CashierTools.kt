/*
 * Localizes cashier gear prices and computes price differences between payment methods.
 * localizeGears walks every recharge, tags each gear with its payment name, account and auto-pay
 * flag, and localizes style 0 and 1 gears from the billing provider's price maps and exchange
 * rate. It returns the gears left without a local price. applyPriceDifference later reads the
 * showPriceNum values that localizeGear writes, compares each method's gear in one group against
 * rechargeType 36, and stores the formatted difference on each PvRecharge.
 */
package com.torbedor.read.welriria.incentive.web.business.utils

import app.InstallSourceUtil
import app.billing.pricing.BillingProvider
import app.billing.pricing.ExchangeRate
import cashier.PvCashierListResult
import cashier.PvRecharge
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.model.PvGear
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import payment.gear.getPaymentChannelName
import payment.gear.getSkuCode
import payment.gear.getSkuCodeWithPlan
import app.pricing.PriceParser

/**
 * Writes selectedGearDifferential on each method. It is null when the method has no gear in the
 * group, "" when the method is not cheaper, and the symbol plus the formatted gap otherwise.
 * Example: a base of 9.99 and a current price of 8.99 give a diff of 1.00; at a rate of 7.2 that
 * becomes symbol plus formatPrice(7.2).
 */
fun applyPriceDifference(methods: List<PvRecharge>, selectedGroupId: String, billingManager: BillingProvider?) {
    if (methods.isEmpty()) return

    PvLOG.logDebug("Cashier", "【支付方式差价】档位GroupId：$selectedGroupId")

    val priceList = mutableMapOf<Int, Double>()

    // Prices are keyed by rechargeType, so a later recharge of the same type replaces an earlier
    // one. find takes the first gear in the group.
    methods.forEach { recharge ->
        val targetGear = recharge.gearList.find { it.groupId == selectedGroupId }

        targetGear?.showPriceNum?.let { price ->
            priceList[recharge.rechargeType] = price
        }
        PvLOG.logDebug("Cashier","【支付方式差价】找到支付类型:rechargeType=${recharge.rechargeType}, " +
                "groupId=$selectedGroupId, showPriceNum=${targetGear?.showPriceNum}")
    }

    // The reset runs before either early return, so values from an earlier call never survive.
    methods.forEach { recharge ->
        recharge.selectedGearDifferential = ""
    }

    if (priceList.isEmpty()) {
        PvLOG.logWarn("Cashier","【支付方式差价】没有找到任何档位价格，无法计算差价")
        return
    }

    // If rechargeType 36 has no price, no differences are computed and every method keeps "".
    val basePrice = priceList[36]
    if (basePrice != null) {
        PvLOG.logDebug("Cashier","【支付方式差价】google 基准价格: $basePrice")

        val localRate = billingManager?.exchangeRateInfo
        // With no provider or no rate info, the symbol falls back to "US$" and the diff stays
        // unconverted.
        val symbol = localRate?.currencySymbol ?: "US$"

        methods.forEach { recharge ->
            val currentPrice = priceList[recharge.rechargeType]
            if (currentPrice == null) {
                PvLOG.logDebug("Cashier","【支付方式差价】支付类型:rechargeType=${recharge.rechargeType}，" +
                        "该支付方式下没有对应的档位")
                // null, not "", marks a method that has no gear in the selected group.
                recharge.selectedGearDifferential = null
                return@forEach
            }
            val diff = basePrice - currentPrice
            if (diff <= 0) {
                recharge.selectedGearDifferential = ""
                if (InstallSourceUtil.sourceResolved)
                    PvLOG.logDebug("Cashier","【支付方式差价】支付方式 ${recharge.rechargeType}: " +
                            "与基准价相同或更便宜$diff")
            } else {
                // A rate of zero or less counts as missing, and the diff is used as it is.
                val diffForLocalCurrency = if (localRate != null && localRate.exchangeRate > 0) {
                    diff * localRate.exchangeRate
                } else {
                    diff
                }

                // Tiny converted gaps are blanked. For example, 0.004 gives "".
                if (diffForLocalCurrency < 0.01) {
                    recharge.selectedGearDifferential = ""
                } else {
                    recharge.selectedGearDifferential = "$symbol${PriceParser.formatPrice(diffForLocalCurrency.toFloat())}"
                }

                if (InstallSourceUtil.sourceResolved)
                    PvLOG.logDebug("Cashier","【支付方式差价】支付方式 ${recharge.rechargeType}: " +
                            "美元差价=${String.format("%.2f", diff)}, " +
                            "本地货币差价 ${recharge.selectedGearDifferential}")
            }
        }
    }
}

/**
 * Fills one gear's display prices. For non-official gears, real_price and base_price are
 * hundredths: 499 and 999 give local_price "US$" plus format(9.99), offer "US$" plus format(4.99),
 * and showPriceNum 4.99. Official gears are handled here only for rechargeType 36. Any other
 * official gear relies on the fallback below.
 */
private fun localizeGear(
    gear: PvGear,
    priceMap: Map<String, String>?,
    priceNumMap: Map<String, Double>?,
    localExchangeRate: ExchangeRate?,
    failedGears: MutableList<PvGear>?
) {
    val currencySymbol = localExchangeRate?.currencySymbol ?: "US$"
    gear.showPriceForLocalSymbol = currencySymbol

    if (!gear.isOfficialPayment) {
        val realUs = gear.real_price / 100f
        val priceStr = PriceParser.formatPrice(realUs)
        val basePriceUs = gear.base_price / 100f
        if (gear.real_price < gear.base_price) {
            gear.local_price = "US$" + PriceParser.formatPrice(basePriceUs)
            gear.local_price_offer = "US$$priceStr"
        } else {
            gear.local_price = "US$$priceStr"
        }

        gear.showPriceNum = realUs.toDouble()

        // The converted price is marked inaccurate and shown with ≈. For example, 4.99 at a rate
        // of 7.2 gives 35.928.
        if (localExchangeRate != null && localExchangeRate.hasVisibleCurrencySymbol()) {
            val localPrice = realUs * localExchangeRate.exchangeRate
            gear.showPriceForLocal = localPrice
            gear.showPriceForLocalIsAccurate = false
            gear.thirdCurrencyPriceStr =
                "≈${localExchangeRate.currencySymbol}${PriceParser.formatPrice(localPrice)}"
        } else {
            gear.showPriceForLocalSymbol = "US$"
            gear.showPriceForLocal = realUs
        }
    } else if (gear.rechargeType == 36) {
        val skuCode = gear.getSkuCode()
        when (gear.source_type) {
            1050 -> {
                priceMap?.get(skuCode)?.let { gear.local_price = it }
                priceNumMap?.get(skuCode)?.let {
                    gear.showPriceForLocal = it.toFloat()
                    if (localExchangeRate != null && localExchangeRate.exchangeRate > 0) {
                        // Dividing the store's local number by the rate brings showPriceNum back
                        // to base-currency terms. For example, 35.0 / 7.0 gives 5.0.
                        gear.showPriceNum = it / localExchangeRate.exchangeRate
                    }
                }
            }

            1060 -> {
                priceMap?.get(skuCode)?.let { gear.local_price = it }
                priceNumMap?.get(skuCode)?.let {
                    gear.showPriceForLocal = it.toFloat()
                    if (localExchangeRate != null && localExchangeRate.exchangeRate > 0) {
                        gear.showPriceNum = it / localExchangeRate.exchangeRate
                    }
                }

                // The plan sku is read after the base sku, so when both exist its numbers replace
                // the base ones. It also supplies the offer string.
                val skuCodeWithPlan = gear.getSkuCodeWithPlan()
                priceMap?.get(skuCodeWithPlan)?.let { gear.local_price_offer = it }
                priceNumMap?.get(skuCodeWithPlan)?.let {
                    gear.showPriceForLocal = it.toFloat()
                    if (localExchangeRate != null && localExchangeRate.exchangeRate > 0) {
                        gear.showPriceNum = it / localExchangeRate.exchangeRate
                    }
                }
            }
        }
    }

    // A gear is recorded before the fallback runs, so it stays in the failed list even after it
    // gets realPriceStr below.
    if (gear.local_price.isNullOrEmpty()) {
        failedGears?.add(gear)
    }

    // Non-official gears always have showPriceNum set above. This branch therefore only catches
    // official gears that lack a price string or a number, and it resets their display to US$.
    if (
        (gear.isOfficialPayment && gear.local_price.isNullOrEmpty()) ||
        (gear.showPriceNum == null)
    ) {
        gear.local_price = gear.realPriceStr
        gear.showPriceNum = gear.realPriceNum
        gear.showPriceForLocal = gear.realPriceNum.toFloat()
        gear.showPriceForLocalSymbol = "US$"
    }

    PvLOG.logDebug("Cashier", "【收银台】【本地化】开始处理具体档位的本地化价格，" +
            "档位id是:${gear.pid}，原价：${gear.local_price}，" +
            "优惠价格：${gear.local_price_offer}，" +
            "相对于美元的精准价格（实付价格）：${gear.showPriceNum}")
}

/**
 * Returns the cached map only when it is non-empty. Otherwise it starts a background fetch on the
 * IO dispatcher and returns null at once, so this pass has no price strings and a later call can
 * use the filled cache. Any throwable also yields null.
 */
private fun loadLocalPriceMap(billingManager: BillingProvider?): Map<String, String>? {
    return try {
        val cached = billingManager?.priceMap
        if (!cached.isNullOrEmpty()) {
            PvLOG.logDebug("Cashier","【收银台】【本地化】本地价格有缓存，直接返回")
            return cached
        }
        PvLOG.logDebug("Cashier","【收银台】【本地化】异步触发预加载，不阻塞当前流程")
        GlobalScope.launch(Dispatchers.IO) {
            billingManager?.fetchPriceMap()
        }
        PvLOG.logDebug("Cashier","【收银台】【本地化】无缓存，已触发异步预加载，立即返回 null")
        null
    } catch (t: Throwable) {
        null
    }
}

/**
 * Returns the gears that had no local price. The number map and rate are read from the provider,
 * while loadLocalPriceMap runs again for each recharge.
 */
fun PvCashierListResult.localizeGears(billingManager: BillingProvider?): List<PvGear> {
    PvLOG.logDebug("Cashier","【收银台】【本地化】开始处理收银台档位的本地化价格，当前的收银台id:${schemeId}")
    val failedGears = mutableListOf<PvGear>()
    val priceNumMap = billingManager?.productPriceMap
    rechargeList.forEach { recharge ->
        localizeRecharge(
            recharge,
            loadLocalPriceMap(billingManager),
            priceNumMap,
            billingManager?.exchangeRateInfo,
            failedGears
        )
    }
    return failedGears
}

/**
 * Merges gearList, retainGears and recommendGears into one list. payMethod is preferred as the
 * name, with the gear's channel name used when it is null or empty. A missing account becomes ""
 * and a missing autoPay becomes 0.
 */
private fun localizeRecharge(
    recharge: PvRecharge,
    priceMap: Map<String, String>?,
    priceNumMap: Map<String, Double>?,
    localExchangeRate: ExchangeRate?,
    failedGears: MutableList<PvGear>?
) {
    PvLOG.logDebug("Cashier","【收银台】【本地化】开始处理支付方式档位的本地化价格，" +
            "支付方式:${recharge.rechargeType} ${recharge.payMethod}")

    val accountName = recharge.accountName ?: ""
    val rechargeType = recharge.payMethod
    val autoPayTag = recharge.autoPay ?: 0

    val allGears = recharge.gearList + recharge.retainGears + recharge.recommendGears
    allGears.forEach { gear ->
        gear.rechargeTypeName = if (!rechargeType.isNullOrEmpty()) rechargeType else gear.getPaymentChannelName()
        gear.thirdPayAccount = accountName
        gear.autoPayTag = autoPayTag

        // Gears of any style other than 0 or 1 get labels only, with no price localization.
        when (gear.gear_style) {
            0, 1 -> localizeGear(gear, priceMap, priceNumMap, localExchangeRate, failedGears)
        }
    }
}
