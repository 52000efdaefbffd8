/*
 * Gson model of one selectable filter option, whose mutable isSelected flag defaults to false.
 */
package filter

import com.google.gson.annotations.SerializedName

data class PvFilterOption(
    @SerializedName("key") val id: String? = "",
    @SerializedName("value") val label: String? = "",
    var isSelected: Boolean = false
)
