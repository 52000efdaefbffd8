/*
 * Maps one JSON viewing-progress record through Gson key names; every field has an empty or zero
 * default, so the class can be built with no arguments.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class ProgressInfo(
    @SerializedName("short_play_id")
    val ixdaTraId: String = "",
    @SerializedName("episode_id")
    val episodeId: String = "",
    @SerializedName("episode_order")
    val progress: Int = 0,
    @SerializedName("view_time")
    val updateTime: Long = 0L,
) {
    override fun toString(): String =
        "PvProgressInfo(ixdaTraId=$ixdaTraId, episodeId=$episodeId, progress=$progress, updateTime=$updateTime)"
}
