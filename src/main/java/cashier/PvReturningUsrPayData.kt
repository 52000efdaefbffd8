package cashier

import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo

/** 老用户支付数据 */
data class PvReturningUsrPayData(
    @SerializedName("gear") val gear: PvCheckoutGear,
    @SerializedName("pay_methods") val payMethods: List<PvPayMethodInfo>?,
    @SerializedName("count_down") val countDown: Int,
)
