/*
 * Holds one Google-service payment result as sixteen private, immutable values, each tagged with
 * the snake_case key Gson uses when the object is serialized, and passes a fixed tag to the
 * ErrorReporter constructor. equals, hashCode and toString all walk the same sixteen constructor
 * values in declaration order. As a result, two events built from the same arguments compare
 * equal, hash the same and print the same.
 */
package app.tech.event

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

//	谷歌服务支付结果
class PurchaseGoogleServiceTechEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("method") private val method: String?,
    @SerializedName("type") private val type: String,
    @SerializedName("item_id") private val itemId: String?,
    @SerializedName("gear_token") private val gearToken: String?,
    @SerializedName("product_id") private val productId: String?,
    @SerializedName("result") private val result: String,
    @SerializedName("google_response_code") private val googleRespCode: Int,
    @SerializedName("order_id") private val orderId: String?,
    @SerializedName("command") private val command: String?,
    @SerializedName("profile_id") private val profileId: String?,
    @SerializedName("cashier_id") private val cashierId: String?,
    @SerializedName("gear_id") private val gearId: String?,
    @SerializedName("source_type") private val sourceType: Int?,
    @SerializedName("subscription_benefit_type") private val subscriptionBenefitType: Int?,
    @SerializedName("order_session_id") private val orderSessionId: String?
) : ErrorReporter(TAG) {

	companion object {
		/**
		 * Private const tag handed to the ErrorReporter superclass constructor, so every instance
		 * of this class shares the same value.
		 */
		private const val TAG = "task_rd_tech_purchase_google_service"
	}

	/**
	 * Compares every constructor value with ==, so two nullable fields match when both are null.
	 * The class is final, so the is check admits only this exact type. A field added to hashCode
	 * but not here would let equal objects hash differently.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is PurchaseGoogleServiceTechEvent) return false

		if (position != other.position) return false
		if (method != other.method) return false
		if (type != other.type) return false
		if (itemId != other.itemId) return false
		if (gearToken != other.gearToken) return false
		if (productId != other.productId) return false
		if (result != other.result) return false
		if (googleRespCode != other.googleRespCode) return false
		if (orderId != other.orderId) return false
		if (command != other.command) return false
        if (profileId != other.profileId) return false
        if (cashierId != other.cashierId) return false
        if (gearId != other.gearId) return false
        if (sourceType != other.sourceType) return false
        if (subscriptionBenefitType != other.subscriptionBenefitType) return false
        if (orderSessionId != other.orderSessionId) return false

		return true
	}

	/**
	 * Folds each value into a running Int as hash = 31 * hash + h, in the same field order as
	 * equals, with a null field adding 0. Int multiplication wraps on overflow, which does not
	 * matter for hashing. For example, if position hashes to 2 and method is null, hash becomes 31
	 * * 2 + 0 = 62 before type is added.
	 */
	override fun hashCode(): Int {
		// The accumulator is named hash, not result, because result is already a property of this class.
		var hash = position.hashCode()
		hash = 31 * hash + (method?.hashCode() ?: 0)
		hash = 31 * hash + type.hashCode()
		hash = 31 * hash + (itemId?.hashCode() ?: 0)
		hash = 31 * hash + (gearToken?.hashCode() ?: 0)
		hash = 31 * hash + (productId?.hashCode() ?: 0)
		hash = 31 * hash + result.hashCode()
		// googleRespCode is a non-null Int whose hashCode is its own value, so it needs no null
		// guard.
		hash = 31 * hash + googleRespCode.hashCode()
		hash = 31 * hash + (orderId?.hashCode() ?: 0)
		hash = 31 * hash + (command?.hashCode() ?: 0)
		hash = 31 * hash + (profileId?.hashCode() ?: 0)
		hash = 31 * hash + (cashierId?.hashCode() ?: 0)
		hash = 31 * hash + (gearId?.hashCode() ?: 0)
		hash = 31 * hash + (sourceType?.hashCode() ?: 0)
		hash = 31 * hash + (subscriptionBenefitType?.hashCode() ?: 0)
		hash = 31 * hash + (orderSessionId?.hashCode() ?: 0)
		return hash
	}

	/**
	 * Uses the Kotlin property names rather than the Gson keys, so output shows googleRespCode,
	 * not google_response_code.
	 */
	override fun toString(): String {
		return "PurchaseGoogleServiceTechEvent(position=$position, method=$method, type=$type, itemId=$itemId, gearToken=$gearToken, productId=$productId, result=$result, googleRespCode=$googleRespCode, orderId=$orderId, command=$command, profileId=$profileId, cashierId=$cashierId, gearId=$gearId, sourceType=$sourceType, subscriptionBenefitType=$subscriptionBenefitType, orderSessionId=$orderSessionId)"
    }

}
