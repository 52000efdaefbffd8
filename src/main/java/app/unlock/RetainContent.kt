/*
 * Gson-mapped wrapper for the position_list JSON array, defaulting to an empty list.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class RetainContent(
    @SerializedName("position_list")
    val list: List<DataContent> = emptyList()
) {
    override fun toString(): String =
        "PvRetainContent(list=$list)"
}
