/*
 * Gson fills this from the welfare_tab_display and is_audit JSON fields, and both properties are
 * nullable.
 */
package welfare2

import com.google.gson.annotations.SerializedName

data class PvTabDisplayData(
    @SerializedName("welfare_tab_display")
    val welfareTabDisplayRule: String? = "",
    @SerializedName("is_audit")
    val is_audit: Boolean? = null
)
