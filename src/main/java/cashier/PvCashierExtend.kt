/*
 * Optional request metadata carried in PvCashierRec.extend; every field is nullable and var.
 */
package cashier

import com.google.gson.annotations.SerializedName

data class PvCashierExtend(
    @SerializedName("req_id")
    var reqId: String? = null,
    @SerializedName("style_type")
    var styleType: String? = null,
    @SerializedName("expire_seconds")
    var expireSeconds: Int? = null,
)
