/*
 * Gson-mapped record pairing the short_play_id key with a cover URL; both are nullable and default
 * to empty strings.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class RecommendData(
    @SerializedName("short_play_id")
    val ixdaTraId: String? = "",
    @SerializedName("cover_url")
    val coverUrl: String? = "",
) {
    override fun toString(): String =
        "PvRecommendData(ixdaTraId=$ixdaTraId, coverUrl=$coverUrl)"
}
