/*
 * Holds an order response that Gson reads from JSON, with keys taken from the SerializedName
 * annotations. It also has three local-error fields marked transient, so Gson leaves them out and
 * they can only be set through the constructor. Equality, hashing and the printed form are written
 * by hand, and all three cover the same nine properties, transient ones included.
 */
package app.billing2

import com.google.gson.annotations.SerializedName

//订单返回参数
class OrderResult(
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("recharge_type")
    val rechargeType: Int = 0,
    @SerializedName("command")
    val command: String? = null,
    @SerializedName("profile_id")
    val profileId: String? = null,
    @SerializedName("order_code")
    val orderCode: String = "",
    @SerializedName("order_err_msg")
    val orderErrorMsg: String = "",

    @Transient
    val localError: Boolean = false, // 本地错误
    @Transient
    val localErrorCode: Int? = null, // 本地错误码
    @Transient
    val localErrorMsg: String = "" // 本地错误信息
) {
    /**
     * Two results with identical server fields are still unequal when their local error flag, code
     * or message differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderResult) return false

        if (orderId != other.orderId) return false
        if (rechargeType != other.rechargeType) return false
        if (command != other.command) return false
        if (profileId != other.profileId) return false
        if (orderCode != other.orderCode) return false
        if (orderErrorMsg != other.orderErrorMsg) return false
        if (localError != other.localError) return false
        if (localErrorCode != other.localErrorCode) return false
        if (localErrorMsg != other.localErrorMsg) return false

        return true
    }

    /**
     * Uses the same fields as equals, and null fields add 0, so with orderId null and rechargeType
     * 3 the first two steps give 3.
     */
    override fun hashCode(): Int {
        var result = orderId?.hashCode() ?: 0
        result = 31 * result + rechargeType.hashCode()
        result = 31 * result + (command?.hashCode() ?: 0)
        result = 31 * result + (profileId?.hashCode() ?: 0)
        result = 31 * result + orderCode.hashCode()
        result = 31 * result + orderErrorMsg.hashCode()
        result = 31 * result + localError.hashCode()
        result = 31 * result + (localErrorCode?.hashCode() ?: 0)
        result = 31 * result + localErrorMsg.hashCode()
        return result
    }

    /**
     * Prints the local fields too, so logs show local failures next to the server ones.
     */
    override fun toString(): String {
        return "PvOrderResult(id=$orderId, rechargeType=$rechargeType, command=$command, profileId=$profileId, orderCode=$orderCode, orderErrorMsg=$orderErrorMsg, local_error=$localError, local_error_code=$localErrorCode, local_error_msg=$localErrorMsg)"
    }
}
