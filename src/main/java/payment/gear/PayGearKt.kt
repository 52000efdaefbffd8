/*
 * Extension helpers on PvGear turn a gear into report JSON, product keys, payment channel labels,
 * auto-renew flags, a Product request and localized cycle names. Price text goes through
 * formatDailyPrice: it keeps the leading currency symbol and reads the first run of digits and
 * separators. It then uses parsePrice to decide which separator is the decimal, applies a K/M/B
 * suffix, divides by the cycle days and rounds to two places. formatPriceText fills the
 * {dis_price} and {source_price} placeholders. None of these functions share mutable state.
 */
package payment.gear

import app.AppLaunchInfo
import app.billing.pricing.ProductIdHelper
import app.billing.pricing.PurchaseEventParams
import app.billing.pricing.Product
import app.theme.StringResMap
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.incentive.api.model.PvGear
import java.util.Locale
import org.json.JSONObject

/**
 * PvGear扩展函数
 */
fun PvGear.toGearJson(): JSONObject {
    // gear_type, platform_name and recharge_amount are written for every gear; the when adds keys
    // only for source types 1050 and 1060, so any other type reports just these three.
    val gearReportData: JSONObject = JSONObject()
    gearReportData.put("gear_type", this.getGearType())
    gearReportData.put("platform_name", this.rechargeType.toString())
    gearReportData.put("recharge_amount", this.real_price.toString())
    when (this.source_type) {
        1050 -> {
            gearReportData.put("gear_id", this.pid)
            gearReportData.put("coins_num", this.coin_amount.toString())
            gearReportData.put("bonus_num", this.bonus_amount.toString())
            // The position value is a fixed literal for source type 1050, not a localized
            // resource.
            gearReportData.put("position", "收银台档位")
        }

        1060 -> {
            gearReportData.put("gear_id", this.pid)
            gearReportData.put("subscribe_vip_type", this.subCycleType)
            gearReportData.put(
                "subscribe_vip_type_gear_id",
                this.pid
            )
            gearReportData.put(
                "is_discounts",
                this.showDiscountStyle()
            )
            // list_price is always present, holding an empty string when showDiscountStyle is
            // false, so it matches is_discounts.
            gearReportData.put(
                "list_price",
                if (showDiscountStyle()) this.base_price.toString() else ""
            )
            // benefitType 2 is the same case that getGearType reports as subscribe_coin; only
            // those gears add coin, bonus and check-in counts and report position coincard.
            if (this.benefitType == 2) {
                gearReportData.put("coins_num", this.coin_amount.toString())
                gearReportData.put("bonus_num", this.bonus_amount.toString())
                gearReportData.put(
                    "gift_checkin_bonus_num",
                    this.singleSignReward
                )
                gearReportData.put(
                    "position",
                    "coincard"
                )
            } else {
                gearReportData.put(
                    "position",
                    "vipcard"
                )
            }
        }
    }
    return gearReportData
}

/**
 * The getter always returns false.
 */
val SkuUpDownGradeEnable: Boolean
    get() = false

/**
 * For example, source_type 1060 with benefitType 2 gives "subscribe_coin", 1060 with any other
 * benefitType gives "subscribe_vip", and 1050 gives "recharge".
 */
fun PvGear.getGearType(): String = when (source_type) {
    1050 -> "recharge"
    1060 -> if (benefitType == 2) "subscribe_coin" else "subscribe_vip"
    else -> "other"
}

fun PvGear.getSkuCode(): String = ProductIdHelper.buildProductId(source_type, product_id, plan_id)

/**
 * An explicit priceStr takes precedence over local_price, and the price is spread over baseDay
 * days.
 */
fun PvGear.getDailyPriceText(priceStr: String? = null) = (priceStr
    ?: local_price).formatDailyPrice(baseDay)

fun PvGear.getSkuCodeWithPlan(): String = ProductIdHelper.buildOfferPlanKey(
    source_type, product_id, plan_id
)

// 获取支付方式名称
fun PvGear.getPaymentChannelName(): String = when (rechargeType) {
    // An unknown code falls back to its decimal text, so 99 gives "99".
    36 -> "Google"
    45 -> "Paypal"
    54 -> "Stripe"
    else -> rechargeType.toString()
}

// 获取日单价
// 计算并返回每日单价。
fun PvGear.getThirdCurrencyDailyPrice() = thirdCurrencyPriceStr.formatDailyPrice(baseDay)

/**
 * 钱包方式
 */
fun PvGear.isWalletMethod(): Boolean {
    // This is a prefix test on the decimal text, so 133 and 1335 both match.
    return rechargeType.toString().startsWith("133")
}

/**
 * 自动续费的方式
 */
fun PvGear.isAutoRenewable(): Boolean {
    // autoPayTag must equal 1 before any channel is considered.
    if (autoPayTag != 1) {
        return false
    }
    // 45 and 54 are the codes that getPaymentChannelName labels Paypal and Stripe.
    if (rechargeType == 45 || rechargeType == 54) {
        return true
    }
    // Codes with the wallet prefix auto-renew only when source_type is 1060, codes starting with
    // 140 always do, and all others, 36 included, never do.
    return if (rechargeType.toString().startsWith("133")) {
        source_type == 1060
    } else if (rechargeType.toString().startsWith("140")) {
        true
    } else {
        false
    }
}

private fun parsePrice(numberStr: String): Double {

    // 计算字符出现次数
    val commaCount = numberStr.count { it == ',' }
    val dotCount = numberStr.count { it == '.' }

    // 判断区域格式
    return if (commaCount == 0 && dotCount == 0) {
        // 无符号 - 直接转换
        numberStr.toDouble()
    } else if (commaCount > 0 && dotCount == 0) {
        // 逗号格式判断
        val lastGroup = numberStr.substring(numberStr.lastIndexOf(',') + 1)
        // A single comma followed by exactly two digits is read as a decimal, so "1,50" gives 1.5;
        // "1,500" and "1,234,567" have their commas stripped.
        if (lastGroup.length == 2 && commaCount == 1) {
            // 欧洲格式: 1,50 -> 1.50
            numberStr.replace(",", ".").toDouble()
        } else {
            // 美国格式: 1,500 -> 1500
            numberStr.replace(",", "").toDouble()
        }
    } else if (commaCount == 0 && dotCount > 0) {
        // 小数点格式判断
        val lastGroup = numberStr.substring(numberStr.lastIndexOf('.') + 1)
        // "1.50" gives 1.5, "1.500.000" gives 1500000, and a single dot followed by three digits
        // stays decimal, so "1.500" gives 1.5.
        if (lastGroup.length == 2 && dotCount == 1) {
            // 两位小数: 1.50 -> 1.50 (保留)
            numberStr.toDouble()
        } else if (dotCount > 1) {
            // 欧洲千位分隔: 1.500.000 -> 1500000
            numberStr.replace(".", "").toDouble()
        } else {
            // 美国格式: 1.5 -> 1.5
            numberStr.toDouble()
        }
    } else if (commaCount > 0 && dotCount > 0) {
        // 混合格式判断
        val lastComma = numberStr.lastIndexOf(',')
        val lastDot = numberStr.lastIndexOf('.')
        // The separator that comes last is the decimal, so "1.234,56" and "1,234.56" both give
        // 1234.56.
        if (lastComma > lastDot) {
            // 欧洲格式: 1.234,56 -> 1234.56
            numberStr.replace(".", "").replace(",", ".").toDouble()
        } else {
            // 美国格式: 1,234.56 -> 1234.56
            numberStr.replace(",", "").toDouble()
        }
    } else {
        // 其他异常格式 - 尝试直接转换
        numberStr.toDouble()
    }

}

/**
 * 扩展函数：依次替换文本中的占位符
 */
fun String.replacePlaceholders(vararg replacements: Pair<String, String>): String {
    // Pairs are applied in order to the accumulated text, so a later key can match text that an
    // earlier replacement inserted.
    return replacements.fold(this) { acc, pair -> acc.replace(pair.first, pair.second) }

}


fun String.formatPriceText(gear: PvGear): String {
    val googleBasePriceStr = gear.googleBasePriceStr
    // A non-empty googleBasePriceStr fills {source_price}; otherwise local_price does.
    return if (!googleBasePriceStr.isNullOrEmpty()) {
        replacePlaceholders(
            "{dis_price}" to gear.local_price_offer.toString(),
            "{source_price}" to googleBasePriceStr.toString()
        )
    } else {
        replacePlaceholders(
            "{dis_price}" to gear.local_price_offer.toString(),
            "{source_price}" to gear.local_price.toString()
        )
    }
}

/**
 * A null text fails at !!, and runCatching turns that, like any formatting exception, into a
 * failed Result.
 */
fun formatPriceCatching(text: String?, gear: PvGear): Result<String> {
    return kotlin.runCatching {
        text!!.formatPriceText(gear)
    }
}

/**
 * 计算并返回每日单价。
 * @param cycleDays 周期天数（如30表示月度）
 * @return 格式化后的每日价格字符串，如果原价无效或计算失败则返回空字符串。
 */
fun String?.formatDailyPrice(cycleDays: Int): String {

    if (this.isNullOrEmpty() || cycleDays <= 0) return ""

    return try {
        // 提取货币符号（匹配开头的非数字字符）
        val currencySymbol = Regex("^\\D+").find(this)?.value ?: ""

        // 提取数字部分（支持逗号和句点作为分隔符）
        val numberStr = Regex("[\\d,.]+").find(this)?.value ?: return ""

        // 检测货币单位并转换为数值（支持 K/M/B 等单位）
        val unitMultiplier = when (this.lastOrNull()?.uppercaseChar()) {
            'K' -> 1_000.0
            'M' -> 1_000_000.0
            'B' -> 1_000_000_000.0
            else -> 1.0
        }

        val numericValue = parsePrice(numberStr) * unitMultiplier

        // 计算每日价格并保留两位小数
        val dailyValue = numericValue / cycleDays
        // A zero price gives an empty string rather than "0.00".
        if (dailyValue <= 0.0) return ""

        // Locale.US keeps the decimal point a dot whatever the device locale is.
        val formattedValue = String.format(Locale.US, "%.2f", dailyValue)

        "$currencySymbol$formattedValue/${AppLaunchInfo.getContext().resources.getString(StringResMap.firstCycleName)}"

    } catch (e: Throwable) {
        // 返回空字符串
        ""
    }
}


/**
 * localPrice is always empty, and autoPay is forced to 0 for official payment gears, whatever
 * autoPayStatus is passed.
 */
fun PvGear.toRechargeRequest(
    autoPayStatus: Int,
    eventParam: PurchaseEventParams,
    schemeId: String,
    payToken: String,
) = Product(
    sourceType = source_type,
    rechargeType = rechargeType,
    rechargeName = rechargeTypeName,
    productId = product_id,
    itemId = pid,
    schemeId = schemeId,
    gearToken = gear_token,
    localPrice = "",
    realPrice = real_price,
    eventParams = eventParam,
    subBasePlanId = plan_id,
    autoPay = if (isOfficialPayment) 0 else autoPayStatus,
    payToken = payToken,
    subscriptionBenefitType = benefitType
)

/**
 * 获取完整周期名称
 */
fun PvGear.getCycleName(): String {
    // Cycle values 1 to 4 map to localized full names; any other value gives an empty string.
    return when (this.cycle) {
        1 -> LocalizedStrings.getString2(StringResMap.firstCycleName)
        2 -> LocalizedStrings.getString2(StringResMap.secondCycleName)
        3 -> LocalizedStrings.getString2(StringResMap.thirdCycleName)
        4 -> LocalizedStrings.getString2(StringResMap.fourthCycleName)
        else -> ""
    }
}

// 获取周期简称
fun PvGear.getCycleShortName(): String {
    // This uses the same 1 to 4 mapping as getCycleName, but with the short-name resources.
    return when (this.cycle) {
        1 -> LocalizedStrings.getString2(StringResMap.firstCycleShortName)
        2 -> LocalizedStrings.getString2(StringResMap.secondCycleShortName)
        3 -> LocalizedStrings.getString2(StringResMap.thirdCycleShortName)
        4 -> LocalizedStrings.getString2(StringResMap.fourthCycleShortName)
        else -> ""
    }
}
