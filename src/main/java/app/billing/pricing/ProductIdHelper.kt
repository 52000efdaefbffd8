package app.billing.pricing

/**
 * productId 与 offer plan key 的构建工具对象。
 *
 * productId 构建规则:
 * - 1012 / 1050: productId
 * - 1060: productId_planId
 * - 1080: productId
 * - 其他: 空串
 *
 * offer plan key 规则:
 * - 1060: productId_planId_offerPlanKey
 * - 其他: 等于 buildProductId 的结果
 */
object ProductIdHelper {

    /**
     * isOfferPlanKey and stripOfferPlanKey match this exact suffix; changing it stops keys built
     * with the old one being recognised.
     */
    private const val OFFER_PLAN_KEY_SUFFIX = "_offerPlanKey"

    /**
     * 按 sourceType 构建 productId。
     *
     * @param sourceType 计费渠道源。
     * @param productId  商品 ID。
     * @param planId     plan ID，仅 1060 使用。
     * @return           构建后的 productId，未知 sourceType 返回空串。
     */
    fun buildProductId(
        sourceType: Int,
        productId: String,
        planId: String = ""
    ): String {
        return when (sourceType) {
            1012, 1050 -> productId
            // productId "p", planId "m" gives "p_m"; the default empty planId gives "p_".
            1060       -> "${productId}_${planId}"
            1080       -> productId
            else       -> ""
        }
    }

    /**
     * 去掉 offer plan key 的后缀；不是 offer plan key 时原样返回。
     */
    fun stripOfferPlanKey(offerKey: String): String =
        if (isOfferPlanKey(offerKey)) offerKey.removeSuffix(OFFER_PLAN_KEY_SUFFIX) else offerKey

    /**
     * 构建 offer plan key。
     * 1060 时由 productId、planId 和后缀组成；其他 sourceType 等于 productId 的构建结果。
     */
    fun buildOfferPlanKey(
        sourceType: Int,
        productId: String,
        planId: String
    ): String = when (sourceType) {
        // "p" and "m" give "p_m_offerPlanKey"; stripOfferPlanKey turns it back into "p_m", the
        // 1060 productId.
        1060 -> "${productId}_${planId}$OFFER_PLAN_KEY_SUFFIX"
        // These sourceTypes add no suffix of their own.
        1012, 1050, 1080 -> buildProductId(sourceType, productId, planId)
        else -> buildProductId(sourceType, productId, planId)
    }

    fun isOfferPlanKey(key: String): Boolean = key.endsWith(OFFER_PLAN_KEY_SUFFIX)
}
