/*
 * Models a cashier response in one of two layouts, chosen by the cashier_type string. The old
 * layout sits whole under old_cashier, and the new layout is spread across the other top-level
 * fields.
 */
package cashier

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo
import com.torbedor.read.welriria.incentive.api.model.PvRetainGearConfig

/**
 * Every field except showUiStyle is nullable with a null default, so the layout that is not in use
 * can be absent.
 */
data class PvCashierData(
    @SerializedName("cashier_type")
    val showUiStyle: String, // 从NewCashier或者OldCashier中数取数
    // 老收银台
    @SerializedName("old_cashier")
    val oldData: PvCashierListResult? = null,
    // 新收银台
    @SerializedName("scheme_id")
    val schemeId: String? = null,
    @SerializedName("wallet")
    val wallet: PvCheckoutWallet? = null,
    @SerializedName("pay_methods")
    val payMethods: List<PvPayMethodInfo>? = null,
    @SerializedName("gear_list")
    val gearList: List<PvCheckoutGear>? = null,
    @SerializedName("retentions")
    val pageRationList: List<PvRetainGearConfig>? = null,
    @SerializedName("recommend_gears")
    val retainGearList: List<PvCheckoutGear>? = null,
    @SerializedName("short_play_list")
    val ixdaTraList: List<PvLordeRexSimpleData>? = null,
) {
    /**
     * Both checks compare exactly, so any other cashier_type value leaves both flags false.
     */
    val isNewCashier: Boolean
        get() = showUiStyle == "new_cashier"
    val isOldCashier: Boolean
        get() = showUiStyle == "old_cashier"
}
