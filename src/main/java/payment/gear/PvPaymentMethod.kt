package payment.gear

/**
 * 支付方式信息
 * 包含支付图标和折扣信息
 *
 * @param rechargeType 充值类型
 * @param icon 支付图标
 * @param isSelected 是否选中
 * @param discountPercent 支付按钮折扣比例
 */
data class PvPaymentMethod(
    val rechargeType: Int,
    val icon: String,
    val isSelected: Boolean,
    val discountPercent: String?,
)
