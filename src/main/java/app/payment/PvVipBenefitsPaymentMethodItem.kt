package app.payment

import androidx.annotation.DrawableRes

/**
 * 支付方式项
 */
data class PvVipBenefitsPaymentMethodItem(
    val rechargeType: Int,          // 支付 ID
    val isSelected: Boolean,        // 是否选中
    val badgeText: String?,         // 角标文字
    val iconUrl: String?,           // 支付图标 URL
    @DrawableRes val iconResId: Int? // 支付图标资源ID（直接使用）
)
