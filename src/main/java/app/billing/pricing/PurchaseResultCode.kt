/*
 * Describes a purchase step outcome as an integer code, a message and an optional Google status
 * code. The companion holds predefined codes in the 100000 range, groups codes as user-cancelled,
 * pay-failed or pending, and derives a retention type string from those groups. Instance
 * properties test the code against the groups and choose the user-facing text from string
 * resources.
 */
package app.billing.pricing

import app.unlock.stat.StringResources
import res.StringResIds

class PurchaseResultCode(
    val code: Int,
    val msg: String,
    val googleStatusCode: Int = DEFAULT_GOOGLE_CODE
) {
    companion object {
        // Used when no Google status code is given
        private const val DEFAULT_GOOGLE_CODE = -100000000
        val orderCreateFailed = PurchaseResultCode(100000, "\u8ba2\u5355\u521b\u5efa\u5931\u8d25")
        val notifyCallbackFailed = PurchaseResultCode(100001, "Notify\u63a5\u53e3\u56de\u8c03\u5931\u8d25")
        private val notifySuccessAwaitingDelivery =
            PurchaseResultCode(100002, "Notify\u63a5\u53e3\u6210\u529f\uff0c\u7b49\u5f85\u53d1\u653e\u7269\u54c1\u4e2d")
        val sdkOrderIdMissing = PurchaseResultCode(100003, "SDK\u5e26\u56deOrderID\u5931\u8d25")
        val orderStatusPollOk = PurchaseResultCode(100004, "\u8ba2\u5355\u72b6\u6001\u8f6e\u8be2OK")
        val orderStatusPollNoResult = PurchaseResultCode(100005, "\u8ba2\u5355\u72b6\u6001\u8f6e\u8be2\u65e0\u7ed3\u679c")
        val sdkProductDetailFailed = PurchaseResultCode(100006, "SDK\u83b7\u53d6\u5546\u54c1\u8be6\u60c5\u5931\u8d25")
        val sdkProductListEmpty = PurchaseResultCode(100007, "SDK\u8fd4\u56de\u5546\u54c1\u5217\u8868\u4fe1\u606f\u4e3a\u7a7a")
        val subscribeOfferTokenEmpty = PurchaseResultCode(100009, "\u8ba2\u9605\u5546\u54c1offerToken\u4e3a\u7a7a")
        val paymentMethodUnsupported = PurchaseResultCode(100011, "\u652f\u4ed8\u65b9\u5f0f\u4e0d\u652f\u6301")
        val thirdPartyOrderPollNoResult =
            PurchaseResultCode(100013, "\u4e09\u65b9\u8ba2\u5355\u72b6\u6001\u8f6e\u8be2\u65e0\u7ed3\u679c")

        private val userCancelledCodes = setOf<Int>(1, 4)
        private val payFailedCodes = setOf<Int>(
            2, 3, 5, 6, 100006, 100007, 100008, 100009
        )
        private val pendingCodes = setOf<Int>(100010, 100012, 100013)
        /**
         * The groups are disjoint, so each key gets one type: code 4 maps to
         * retention_type_usr_cancel, 100007 to retention_type_pay_failed.
         */
        private val retentionTypeByCode: Map<Int, String> = buildMap { userCancelledCodes.forEach { put(it, "retention_type_usr_cancel") }; payFailedCodes.forEach { put(it, "retention_type_pay_failed") } }
        /**
         * Pending codes are retention codes without a type, so for 100013 isRetentionCode is true
         * while getRetentionMessage returns "".
         */
        private val retentionCodes: Set<Int> = retentionTypeByCode.keys + pendingCodes
        fun create(code: Int, msg: String) = PurchaseResultCode(code, msg)
        /**
         * The given response code is kept in googleStatusCode; 100008 is the code
         * isGoogleLinkFailed checks.
         */
        fun createGoogleLinkFailed(googleResponseCode: Int) =
            PurchaseResultCode(100008, "Google\u670d\u52a1\u94fe\u63a5\u5931\u8d25", googleResponseCode)

        fun getRetentionMessage(code: Int) = retentionTypeByCode[code].orEmpty()
    }

    val isRetentionCode: Boolean get() = code in retentionCodes
    /**
     * Only code 1 matches here, although code 4 is also in the user-cancel retention group.
     */
    val isUserCancelled: Boolean get() = code == 1
    val isOrderStatusPollNoResult: Boolean get() = code == orderStatusPollNoResult.code
    val isOrderStatusPollOk: Boolean get() = code == orderStatusPollOk.code
    val isGoogleLinkFailed: Boolean get() = code == 100008
    private val isRetryRequired: Boolean get() = code == 100012
    /**
     * Checks run in order; only 100012 shows its own msg, falling back to the default failure text
     * when msg is empty, and other codes such as 100000 show the default failure text instead of
     * their msg.
     */
    val displayMessage: String get() = when { isUserCancelled -> StringResources.getStringFromRes(StringResIds.userCancelled); isOrderStatusPollNoResult -> StringResources.getStringFromInt(StringResIds.orderPollNoResult); isGoogleLinkFailed -> StringResources.getStringFromRes(StringResIds.googleLinkFailed); isRetryRequired -> msg.ifEmpty { StringResources.getStringFromInt(StringResIds.defaultFailure) }; else -> StringResources.getStringFromInt(StringResIds.defaultFailure) }
}
