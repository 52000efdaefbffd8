/*
 * Holds the source and recharge codes of one payment plus a subscription benefit type, and answers
 * fixed-code predicates about them. When the benefit type is not passed, the companion derives it
 * from sourceType, so a caller can build one from sourceType alone. Equality and hashing use all
 * three fields.
 */
package app.billing.pricing

/**
 * 支付流程使用的 payment information。
 *
 * @property sourceType              计费渠道源。
 * @property rechargeType            充值类型码。
 * @property subscriptionBenefitType 订阅 benefit type，缺省时由 sourceType 推断（1060/1080 ＝ 1，其他 ＝ 0）。
 */
class PaymentInfo(
    val sourceType           : Int = 0,
    private val rechargeType : Int = 0,
    private val subscriptionBenefitType: Int = subscriptionBenefit(sourceType)
) {
    companion object {
        /** sourceType 到 subscriptionBenefitType 的映射 */
        private fun subscriptionBenefit(sourceType: Int): Int = when (sourceType) {
            // Example: PaymentInfo(1080) derives benefit 1, yet isSubscriptionBenefitType1 is
            // false because that check also needs sourceType 1060. The derivation never yields 2,
            // so isSourceType1060SubType2 holds only when 2 is passed explicitly.
            1012, 1050 -> 0
            1060       -> 1
            1080       -> 1
            else       -> 0
        }
    }

    /** sourceType 是否为 1060 */
    fun isSourceType1060(): Boolean = sourceType == 1060

    /** sourceType 为 1060 且 subscriptionBenefitType 为 2 */
    fun isSourceType1060SubType2(): Boolean = isSourceType1060() && subscriptionBenefitType == 2

    /** sourceType 是否为 1050 */
    fun isSourceType1050(): Boolean = sourceType == 1050

    /** rechargeType 是否为 45 */
    fun isRechargeType45(): Boolean = rechargeType == 45

    /** rechargeType 是否为 36 */
    fun isRechargeType36(): Boolean = rechargeType == 36

    /** sourceType 为 1060 且 subscriptionBenefitType 为 1 */
    fun isSubscriptionBenefitType1(): Boolean = isSourceType1060() && subscriptionBenefitType == 1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentInfo) return false

        if (this.sourceType != other.sourceType) return false
        if (this.rechargeType != other.rechargeType) return false
        if (this.subscriptionBenefitType != other.subscriptionBenefitType) return false

        return true
    }

    /**
     * Combines the three fields with the 31-multiplier scheme, matching equals so that equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = sourceType.hashCode()
        result = 31 * result + rechargeType.hashCode()
        result = 31 * result + subscriptionBenefitType.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvPaymentInfo(sourceType=${sourceType}, rechargeType=${rechargeType}, subscriptionBenefitType=${subscriptionBenefitType})"
    }

}
