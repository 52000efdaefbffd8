/*
 * Gson-mapped ad wall entry where each JSON key binds to a nullable property, so a missing key
 * leaves null. Display rules, auto-pop and cross-unlock stay mutable after parsing.
 */
package app.request

import com.google.gson.annotations.SerializedName

data class AdWallItem(
    @SerializedName("id")
    val id: String?,
    @SerializedName("app_id")
    val appId: String?,
    @SerializedName("display_rules")
    var displayRules: List<DisplayRule>?,
    @SerializedName("auto_pop_cashier")
    var autoPopCashier: Boolean?,
    @SerializedName("cross_unlock")
    var crossUnlock: Boolean?,
    @SerializedName("valid_status")
    val validStatus: Int?,
) {
    /**
     * The output is labelled PvAdWallItem rather than with the class name, so search logs for that
     * label.
     */
    override fun toString(): String {
        return "PvAdWallItem(id=$id, appId=$appId, displayRules=$displayRules, autoPopCashier=$autoPopCashier, crossUnlock=$crossUnlock, validStatus=$validStatus)"
    }
}
