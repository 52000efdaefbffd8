/*
 * Wallet read through Gson: bonus and coin counts plus VIP status, each defaulting to zero.
 */
package cashier

import com.google.gson.annotations.SerializedName

data class PvWallet(
    @SerializedName("bonus_count") val bonus_count: Int = 0,
    @SerializedName("coin_count") val coin_count: Int = 0,
    @SerializedName("vip_status") val vipStatus: Int = 0,
)
