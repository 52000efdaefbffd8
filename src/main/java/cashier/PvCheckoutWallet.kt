/*
 * Holds the user's balances and VIP state for the new cashier layout, read from
 * PvCashierData.wallet.
 */
package cashier

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to zero.
 */
data class PvCheckoutWallet(
    // 用户可用乐豆
    @SerializedName("coin_count")
    val coinCount: Int = 0,

    // 用户可用乐券
    @SerializedName("bonus_count")
    val bonusCount: Int = 0,

    // 用户可用积分
    @SerializedName("points_count")
    val pointsCount: Int = 0,

    // 用户VIP状态
    @SerializedName("vip_status")
    val vipStatus: Int = 0,

    // 用户VIP过期时间
    @SerializedName("expire_time")
    val expireTime: Long = 0,
)
