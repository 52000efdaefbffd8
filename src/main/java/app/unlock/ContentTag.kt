/*
 * Gson model holding one tag read from the "tag_local" JSON key.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class ContentTag(
    @SerializedName("tag_local") val tagLocal: String = ""
)
