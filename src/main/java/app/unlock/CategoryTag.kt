/*
 * Gson-mapped holder of one tag_local string, defaulting to an empty string.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class CategoryTag(
    @SerializedName("tag_local")
    val tagLocal: String = "",
) {
    override fun toString(): String = "PvCategoryTag(tagLocal=$tagLocal)"
}
