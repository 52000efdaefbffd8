/*
 * Pairs a nullable recharge list with optional PvCashierExtend metadata; both fields are var.
 */
package cashier

import com.google.gson.annotations.SerializedName

data class PvCashierRec(
    // 用户充值信息
    @SerializedName("recharge_list")
    var rechargeList: List<PvRecharge>? = null,
    // 扩展信息
    @SerializedName("extend")
    var extend: PvCashierExtend? = null,
)
