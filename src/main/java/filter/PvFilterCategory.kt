/*
 * Gson model of one filter category, mapping JSON keys key, value and item to id, title and
 * options.
 */
package filter

import com.google.gson.annotations.SerializedName

data class PvFilterCategory(
    @SerializedName("key") val id: String? = "",
    @SerializedName("value") val title: String? = "",
    @SerializedName("item") val options: List<PvFilterOption>? = emptyList()
)
