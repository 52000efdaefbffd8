/*
 * Old-layout cashier payload, reached through PvCashierData.oldData.
 */
package cashier

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.api.model.PvRetainStrategy

/**
 * Text, id and list fields default to empty values and wallet defaults to a new PvWallet, so these
 * can be read without null checks. The strategies, the recommended gear, the short play list and
 * the payment info stay nullable.
 */
data class PvCashierListResult(
    // 用户协议
    @SerializedName("clause")
    val clause: String = "",
    // 收银台列表
    @SerializedName("recharge_list")
    val rechargeList: List<PvRecharge> = listOf(),
    // 收银台id
    @SerializedName("scheme_id")
    val schemeId: String = "",
    // 挽留策略
    @SerializedName("retain_strategy")
    val retainStrategy: PvRetainStrategy? = null,
    @SerializedName("recommend_strategy")
    val recommendStrategy: PvRetainStrategy? = null,
    @SerializedName("wallet")
    val wallet: PvWallet = PvWallet(),
    @SerializedName("short_play_list")
    val ixdaTraList: List<PvLordeRexSimpleData>? = null,
    @SerializedName("player_recommend_gear")
    val playerRecommendGear: PvGear? = null,
    @SerializedName("payment_info")
    val cashierPaymentInfo: PvCashierPaymentInfo? = null
)
