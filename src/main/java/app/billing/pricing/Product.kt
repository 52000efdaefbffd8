/*
 * Describes one product awaiting payment and turns it into an ordered analytics map. Constructor
 * defaults fill productType and subscriptionBenefitType from sourceType through companion lookups,
 * and give each instance a fresh orderSessionId. toAnalyticsMap reads the product fields and the
 * event params, and for recharge type 45 it also reads a PayPal path from PaypalProvider. Equality
 * and hashing cover all sixteen constructor fields.
 */
package app.billing.pricing

import java.util.UUID
import tabprovider.PaypalProvider

/**
 * 待支付的商品信息。
 *
 * @property sourceType              计费渠道源。
 * @property rechargeType            充值类型码。
 * @property rechargeName            充值显示名称，可为空。
 * @property productId               商品 ID。
 * @property productType             商品类型，缺省时由 sourceType 推断（1012/1050/1080 ＝ "inapp"，其他 ＝ "subs"）。
 * @property itemId                  item ID。
 * @property schemeId                scheme ID。
 * @property gearToken               gear token。
 * @property localPrice              本地价格，上报为 third_pay_info。
 * @property realPrice               实际价格。
 * @property eventParams             埋点参数。
 * @property subBasePlanId           订阅 base plan ID。
 * @property autoPay                 自动续费标记。
 * @property payToken                pay token，非空时才上报。
 * @property subscriptionBenefitType 订阅 benefit type，缺省时由 sourceType 推断（1060/1080 ＝ 1，其他 ＝ 0）。
 * @property orderSessionId          本次 order 的 session ID，缺省由 `UUID + 毫秒时间戳` 组成。
 */
class Product(
    val sourceType          : Int,
    val rechargeType        : Int,
    val rechargeName        : String?,
    val productId             : String,
    val productType         : String = billingType(sourceType),
    val itemId           : String,
    val schemeId        : String    = "",
    val gearToken          : String,
    private val localPrice          : String    = "",
    val realPrice          : Int       = 0,
    val eventParams     : PurchaseEventParams,
    val subBasePlanId      : String    = "",
    private val autoPay      : Int       = 0,
    private val payToken     : String    = "",
    val subscriptionBenefitType     : Int       = subscriptionBenefit(sourceType),
    val orderSessionId : String    = "" + UUID.randomUUID() + System.currentTimeMillis()
) {
    /**
     * These lookups run only as constructor defaults, so they see just sourceType. Passing
     * productType or subscriptionBenefitType explicitly bypasses them, and nothing checks that an
     * explicit value agrees with sourceType.
     */
    companion object {
        /** sourceType 到 productType 的映射：1012/1050/1080 = inapp，其他 = subs */
        private fun billingType(sourceType: Int): String = when (sourceType) {
            // Example: sourceType 1080 gives productType "inapp" but benefit type 1, while 1060
            // gives "subs" and 1. Any unlisted code falls through to "subs" and 0.
            1012, 1050 -> "inapp"
            1060       -> "subs"
            1080       -> "inapp"
            else       -> "subs"
        }

        /** sourceType 到 subscriptionBenefitType 的映射：1060/1080 = 1，其他 = 0 */
        private fun subscriptionBenefit(sourceType: Int): Int = when (sourceType) {
            1012, 1050 -> 0
            1060       -> 1
            1080       -> 1
            else       -> 0
        }
    }

    /**
     * 构建埋点上报用 map。
     */
    fun toAnalyticsMap(): Map<String, String?> {
        // A LinkedHashMap keeps keys in insertion order, so consumers that iterate see source_type
        // first and the optional keys last.
        val map = LinkedHashMap<String, String?>()
        map.put("source_type"  , sourceType.toString())
        map.put("gear_token"            , gearToken)
        map.put("order_origin", eventParams.position)
        map.put("recharge_type"         , rechargeType.toString())
        // localPrice is already a String, so third_pay_info carries it unchanged and is empty when
        // the default is kept.
        map.put("third_pay_info"            , localPrice.toString())
        map.put("auto_pay"        , autoPay.toString())
        // With the empty default, pay_token is left out rather than sent blank.
        if (payToken.isNotEmpty()) {
            map.put("pay_token", payToken)
        }

        if (rechargeType == 45) {
            // With no provider, the safe call yields null, so cmid is still written but with a
            // null value. Other recharge types never get the key.
            map.put("cmid", PaypalProvider.provider?.payPalPath)
        }

        // 仅当 extJsonParam 含有 key 时才追加 origin_ext，全空则省略该 key。
        val extJson = eventParams.extJsonParam
        if (extJson?.keys()?.hasNext() == true) {
            map.put("origin_ext", eventParams.extJsonParam.toString())
        }
        return map
    }

    /**
     * Includes orderSessionId, so two Products built with the default session ID differ even when
     * every other field matches. Pass the same ID to compare content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Product) return false

        if (this.sourceType != other.sourceType) return false
        if (this.rechargeType != other.rechargeType) return false
        if (this.rechargeName != other.rechargeName) return false
        if (this.productId != other.productId) return false
        if (this.productType != other.productType) return false
        if (this.itemId != other.itemId) return false
        if (this.schemeId != other.schemeId) return false
        if (this.gearToken != other.gearToken) return false
        if (this.localPrice != other.localPrice) return false
        if (this.realPrice != other.realPrice) return false
        if (this.eventParams != other.eventParams) return false
        if (this.subBasePlanId != other.subBasePlanId) return false
        if (this.autoPay != other.autoPay) return false
        if (this.payToken != other.payToken) return false
        if (this.subscriptionBenefitType != other.subscriptionBenefitType) return false
        if (this.orderSessionId != other.orderSessionId) return false

        return true
    }

    /**
     * Mirrors equals field by field. rechargeName is the only nullable field and hashes as 0 when
     * null.
     */
    override fun hashCode(): Int {
        var result = sourceType.hashCode()
        result = 31 * result + rechargeType.hashCode()
        result = 31 * result + (rechargeName?.hashCode() ?: 0)
        result = 31 * result + productId.hashCode()
        result = 31 * result + productType.hashCode()
        result = 31 * result + itemId.hashCode()
        result = 31 * result + schemeId.hashCode()
        result = 31 * result + gearToken.hashCode()
        result = 31 * result + localPrice.hashCode()
        result = 31 * result + realPrice.hashCode()
        result = 31 * result + eventParams.hashCode()
        result = 31 * result + subBasePlanId.hashCode()
        result = 31 * result + autoPay.hashCode()
        result = 31 * result + payToken.hashCode()
        result = 31 * result + subscriptionBenefitType.hashCode()
        result = 31 * result + orderSessionId.hashCode()
        return result
    }

    /**
     * Unlike toAnalyticsMap, this string lists every field, including the private localPrice,
     * autoPay and payToken.
     */
    override fun toString(): String {
        return "PvProduct(sourceType=${sourceType}, rechargeType=${rechargeType}, rechargeName=${rechargeName}, productId=${productId}" + ", " +
                "productType=${productType}, itemId=${itemId}, schemeId=${schemeId}, gearToken=${gearToken}, " +
                "localPrice=${localPrice}, realPrice=${realPrice}, eventParams=${eventParams}, " +
                "subBasePlanId=${subBasePlanId}, autoPay=${autoPay}, payToken=${payToken}, " +
                "subscriptionBenefitType=${subscriptionBenefitType}, orderSessionId=${orderSessionId})"
    }

}
