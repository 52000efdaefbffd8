/*
 * Holds eighteen private values describing a purchase result, each tagged with the key Gson uses
 * when serializing it, and passes a fixed tag to the ErrorReporter constructor. Unlike the two
 * sibling events, it also carries version, msg and code, and it gives default values to msg
 * through subscriptionBenefitType. equals, hashCode and toString all read the same eighteen fields
 * in declaration order, so a new field must be added to each to keep equality and hashing in step.
 */
package app.tech.event

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

/**
 * orderSessionId follows the defaulted parameters but has no default of its own. A caller that
 * leaves out msg, code or any other defaulted value must therefore pass orderSessionId by name.
 */
class PurchaseProductDetailTechEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("method") private val method: String?,
    @SerializedName("type") private val type: String,
    @SerializedName("item_id") private val itemId: String?,
    @SerializedName("gear_token") private val gearToken: String?,
    @SerializedName("product_id") private val productId: String?,
    @SerializedName("result") private val result: String,
    @SerializedName("order_id") private val orderId: String?,
    @SerializedName("command") private val command: String?,
    @SerializedName("profile_id") private val profileId: String?,
    @SerializedName("version") private val version: String,
    @SerializedName("msg") private val msg: String = "",
    @SerializedName("code") private val code: Int? = null,
    @SerializedName("cashier_id") private val cashierId: String? = null,
    @SerializedName("gear_id") private val gearId: String? = null,
    @SerializedName("source_type") private val sourceType: Int? = null,
    @SerializedName("subscription_benefit_type") private val subscriptionBenefitType: Int? = null,
    @SerializedName("order_session_id") private val orderSessionId: String?
) : ErrorReporter(TAG) {

    companion object {
        /**
         * Tag passed to ErrorReporter, distinct from the notify and Google-service event tags.
         */
        private const val TAG = "task_rd_tech_purchase_product_detail_result"
    }


    /**
     * Defaults take part in the comparison: an event built without msg and code equals one built
     * with msg = "" and code = null passed explicitly.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseProductDetailTechEvent) return false

        if (position != other.position) return false
        if (method != other.method) return false
        if (type != other.type) return false
        if (itemId != other.itemId) return false
        if (gearToken != other.gearToken) return false
        if (productId != other.productId) return false
        if (result != other.result) return false
        if (orderId != other.orderId) return false
        if (command != other.command) return false
        if (profileId != other.profileId) return false
        if (version != other.version) return false
        if (msg != other.msg) return false
        if (code != other.code) return false
        if (cashierId != other.cashierId) return false
        if (gearId != other.gearId) return false
        if (sourceType != other.sourceType) return false
        if (subscriptionBenefitType != other.subscriptionBenefitType) return false
        if (orderSessionId != other.orderSessionId) return false

        return true
    }

    /**
     * Uses the same 31-multiplier fold as the sibling events. If position hashes to 3 and method
     * is null, hash is 31 * 3 + 0 = 93 before type is folded in.
     */
    override fun hashCode(): Int {
        var hash = position.hashCode()
        hash = 31 * hash + (method?.hashCode() ?: 0)
        hash = 31 * hash + type.hashCode()
        hash = 31 * hash + (itemId?.hashCode() ?: 0)
        hash = 31 * hash + (gearToken?.hashCode() ?: 0)
        hash = 31 * hash + (productId?.hashCode() ?: 0)
        hash = 31 * hash + result.hashCode()
        hash = 31 * hash + (orderId?.hashCode() ?: 0)
        hash = 31 * hash + (command?.hashCode() ?: 0)
        hash = 31 * hash + (profileId?.hashCode() ?: 0)
        // version and msg are non-null (msg defaults to an empty string), so their hashCode is
        // called directly, while code, an Int?, adds 0 when null.
        hash = 31 * hash + version.hashCode()
        hash = 31 * hash + msg.hashCode()
        hash = 31 * hash + (code?.hashCode() ?: 0)
        hash = 31 * hash + (cashierId?.hashCode() ?: 0)
        hash = 31 * hash + (gearId?.hashCode() ?: 0)
        hash = 31 * hash + (sourceType?.hashCode() ?: 0)
        hash = 31 * hash + (subscriptionBenefitType?.hashCode() ?: 0)
        hash = 31 * hash + (orderSessionId?.hashCode() ?: 0)
        return hash
    }

    /**
     * An empty msg still appears, printed as msg= with nothing after it, and a missing code prints
     * as code=null.
     */
    override fun toString(): String {
        return "PurchaseProductDetailTechEvent(position=$position, method=$method, type=$type, itemId=$itemId, gearToken=$gearToken, productId=$productId, result=$result, orderId=$orderId, command=$command, profileId=$profileId, version=$version, msg=$msg, code=$code, cashierId=$cashierId, gearId=$gearId, sourceType=$sourceType, subscriptionBenefitType=$subscriptionBenefitType, orderSessionId=$orderSessionId)"
    }

}
