/*
 * Gson model for a recovery status, its expiry, a private VIP status and gift days.
 */
package app.user.session

import com.google.gson.annotations.SerializedName

data class PvRecoveryStatusInfo(
    @SerializedName("status")     var status: Int      = 0,
    @SerializedName("expire_time") var expire_time: Long = 0,
    @SerializedName("vip_status") private var vip_status: Int   = 0,
    @SerializedName("gift_day")   var gift_day: Int      = 0
)
