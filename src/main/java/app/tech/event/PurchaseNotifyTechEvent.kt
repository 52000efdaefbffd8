/*
 * Carries a purchase notification result as ten private values, each tagged with the key Gson
 * writes when serializing it, and passes its own fixed tag to the ErrorReporter constructor. Only
 * result is non-null; every other field may be absent and is handled with null-safe calls.
 * Equality, hashing and the string form are all built from the same ten fields in one order.
 */
package app.tech.event

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

class PurchaseNotifyTechEvent(
    @SerializedName("result") private val result: String,
    @SerializedName("product_id") private val productId: String?,
    @SerializedName("order_id") private val orderId: String?,
    @SerializedName("profile_id") private val profileId: String?,
    @SerializedName("type") private val type: String?,
    @SerializedName("cashier_id") private val cashierId: String?,
    @SerializedName("gear_id") private val gearId: String?,
    @SerializedName("source_type") private val sourceType: Int?,
    @SerializedName("subscription_benefit_type") private val subscriptionBenefitType: Int?,
    @SerializedName("order_session_id") private val orderSessionId: String?
) : ErrorReporter(TAG) {

    companion object {
        /**
         * Tag given to ErrorReporter; it differs from the tags of the Google-service and
         * product-detail events.
         */
        private const val TAG = "task_rd_tech_purchase_notify"
    }


    /**
     * Field-by-field comparison, so two events with the same result and all optional fields null
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseNotifyTechEvent) return false

        if (result != other.result) return false
        if (productId != other.productId) return false
        if (orderId != other.orderId) return false
        if (profileId != other.profileId) return false
        if (type != other.type) return false
        if (cashierId != other.cashierId) return false
        if (gearId != other.gearId) return false
        if (sourceType != other.sourceType) return false
        if (subscriptionBenefitType != other.subscriptionBenefitType) return false
        if (orderSessionId != other.orderSessionId) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from result, the one non-null field, so no null guard is needed. Each later field
        // adds 0 when null: a result hash of 5 followed by a null productId gives 31 * 5 + 0 =
        // 155.
        var hash = result.hashCode()
        hash = 31 * hash + (productId?.hashCode() ?: 0)
        hash = 31 * hash + (orderId?.hashCode() ?: 0)
        hash = 31 * hash + (profileId?.hashCode() ?: 0)
        hash = 31 * hash + (type?.hashCode() ?: 0)
        hash = 31 * hash + (cashierId?.hashCode() ?: 0)
        hash = 31 * hash + (gearId?.hashCode() ?: 0)
        hash = 31 * hash + (sourceType?.hashCode() ?: 0)
        hash = 31 * hash + (subscriptionBenefitType?.hashCode() ?: 0)
        hash = 31 * hash + (orderSessionId?.hashCode() ?: 0)
        return hash
    }

    /**
     * Null fields print as the text null, so an absent orderId shows as orderId=null.
     */
    override fun toString(): String {
        return "PurchaseNotifyTechEvent(result=$result, productId=$productId, orderId=$orderId, profileId=$profileId, type=$type, cashierId=$cashierId, gearId=$gearId, sourceType=$sourceType, subscriptionBenefitType=$subscriptionBenefitType, orderSessionId=$orderSessionId)"
    }

}
