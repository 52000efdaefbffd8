/*
 * Gson-mapped fee data with target coin and bonus amounts, an order range, a wallet and a target
 * episode. The derived properties treat every null count as zero, so a missing wallet counts as
 * holding nothing.
 */
package app.unlock

import app.zenrario.IxdaTraEpisode
import com.google.gson.annotations.SerializedName

data class LordeRexFeeTemplate(
    @SerializedName("buy_status")
    val buyStatus: Int? = 1,

    @SerializedName("start_buy_order")
    val startOrder: Int? = 0,

    @SerializedName("end_buy_order")
    val endOrder: Int? = 0,

    @SerializedName("target_coin")
    val targetCoins: Int? = 0,

    @SerializedName("target_bonus")
    val targetBonus: Int? = 0,

    @SerializedName("wallet")
    val wallet: Wallet? = null,

    @SerializedName("target_ep_info")
    val episodeInfo: IxdaTraEpisode? = null
) {
    data class Wallet(
        @SerializedName("coin_count")
        val coinCount: Int? = 0,

        @SerializedName("bonus_count")
        val bonusCount: Int? = 0
    ) {
        override fun toString(): String =
            "PvWallet(coinCount=$coinCount, bonusCount=$bonusCount)"
    }

    /*==== 便捷属性 ====*/
    val targetTotal: Int
        get() = (targetCoins ?: 0) + (targetBonus ?: 0)

    /**
     * Wallet coins plus bonus against targetTotal, e.g. wallet 3+2 against targets 4+1 gives 5 >=
     * 5, true.
     */
    val isTargetReached: Boolean
        get() = (wallet?.coinCount ?: 0) + (wallet?.bonusCount ?: 0) >= targetTotal

    /**
     * Both orders null counts as equal, so false.
     */
    val hasOrderRange: Boolean get() = startOrder != endOrder

    override fun toString(): String =
        "PvLordeRexFeeTemplate(buyStatus=$buyStatus, startOrder=$startOrder, endOrder=$endOrder, " +
            "targetCoins=$targetCoins, targetBonus=$targetBonus, wallet=$wallet, episodeInfo=$episodeInfo)"

    companion object
}
