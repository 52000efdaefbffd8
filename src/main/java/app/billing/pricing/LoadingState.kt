/*
 * Models the states a payment flow's loading indicator moves through: three singleton states and a
 * Result that carries the purchase outcome together with its PaymentInfo. Callers match on the
 * sealed type. Each of Result's flags needs both a successful order-status poll and a specific
 * source-type check on the payment.
 */
package app.billing.pricing

/**
 * 支付流程的 loading 状态。
 */
sealed class LoadingState {
    /** 初期状态 */
    object Init : LoadingState() {
        /**
         * Each singleton returns a fixed hash and a readable tag; equality stays the identity
         * check inherited from Any, which is enough for a single instance.
         */
        override fun hashCode(): Int = -1786486563

        override fun toString(): String = "PvINIT"
    }

    /** 显示 loading */
    object ShowLoading : LoadingState() {
        override fun hashCode(): Int = 264722257

        override fun toString(): String = "PvShowLoadingSate"
    }

    /** 隐藏 loading */
    object HideLoading : LoadingState() {
        override fun hashCode(): Int = 402961284

        override fun toString(): String = "PvHideLoadingState"
    }

    /**
     * payment 结果状态。
     *
     * @property status      payment 结果状态。
     * @property paymentInfo 本次 payment 的 payment information。
     */
    class Result(
        val status: PurchaseResultCode,
        val paymentInfo: PaymentInfo
    ) : LoadingState() {
        /** isOrderStatusPollOk ＆＆ paymentInfo.isSourceType1050 */
        val isSourceType1050Paid: Boolean
            get() = status.isOrderStatusPollOk && paymentInfo.isSourceType1050()

        /** isOrderStatusPollOk ＆＆ paymentInfo.isSourceType1060 */
        val isSourceType1060Paid: Boolean
            get() = status.isOrderStatusPollOk && paymentInfo.isSourceType1060()

        /** isOrderStatusPollOk ＆＆ paymentInfo.isSubscriptionBenefitType1 */
        val isSubscriptionBenefitType1Active: Boolean
            get() = status.isOrderStatusPollOk && paymentInfo.isSubscriptionBenefitType1()

        /** paymentInfo 的 sourceType */
        val sourceType: Int get() = paymentInfo.sourceType
        /**
         * Result keeps the default identity equals, so two Results with equal fields still compare
         * unequal; only toString exposes their contents.
         */
        override fun toString(): String {
            return "Result(status=${status}, paymentInfo=${paymentInfo})"
        }
    }
}
