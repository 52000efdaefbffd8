/*
 * Carries a required position and an optional extra JSONObject plus duanju and juji ids and names,
 * each defaulting to null; toString prints them under a fixed label.
 */
package app.billing.pricing

import org.json.JSONObject

data class PurchaseEventParams(
    val position: String,
    val extJsonParam: JSONObject? = null,
    val duanjuId: String? = null,
    val duanjuName: String? = null,
    val jujiId: String? = null,
    val jujiName: String? = null
) {
    companion object {}

    override fun toString(): String =
        "PvEventPurchaseParams(position=$position, extJsonParam=$extJsonParam, duanjuId=$duanjuId, duanjuName=$duanjuName, jujiId=$jujiId, jujiName=$jujiName)"
}
