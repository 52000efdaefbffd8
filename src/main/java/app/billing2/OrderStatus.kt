/*
 * Holds an order status that Gson reads from JSON, with keys taken from the SerializedName
 * annotations. Success is judged from the success field alone, not from order_status, and equality
 * and hashing cover all six fields.
 */
package app.billing2

import com.google.gson.annotations.SerializedName

class OrderStatus(
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("order_status")
    val status: Int = 0,
    @SerializedName("success")
    val success: Int = 0,
    @SerializedName("err_code")
    val errCode: String? = null,
    @SerializedName("err_msg")
    val errMsg: String? = null,
    @SerializedName("source_type")
    val sourceType: Int = 0
) {

    /**
     * Only 1 and 2 count as success, while 0 (the default when the key is missing) and any other
     * value mean failure.
     */
    fun isSuccess() = success == 1 || success == 2

    /**
     * The same values that isSuccess tests for.
     */
    companion object {
        val SUCCESS_CODE_2 = 2
        val SUCCESS_CODE_1 = 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderStatus) return false

        if (orderId != other.orderId) return false
        if (status != other.status) return false
        if (success != other.success) return false
        if (errCode != other.errCode) return false
        if (errMsg != other.errMsg) return false
        if (sourceType != other.sourceType) return false

        return true
    }

    /**
     * A null orderId, errCode or errMsg adds 0, which matches how equals compares those nullable
     * fields.
     */
    override fun hashCode(): Int {
        var result = orderId?.hashCode() ?: 0
        result = 31 * result + status.hashCode()
        result = 31 * result + success.hashCode()
        result = 31 * result + (errCode?.hashCode() ?: 0)
        result = 31 * result + (errMsg?.hashCode() ?: 0)
        result = 31 * result + sourceType.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvOrderStatus(id=$orderId, status=$status, success=$success, errCode=$errCode, errMsg=$errMsg, sourceType=$sourceType)"
    }
}
