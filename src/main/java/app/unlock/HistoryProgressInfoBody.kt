/*
 * Gson body wrapping the progress list read from the "short_plays" key. The list stays null when
 * the key is absent.
 */
package app.unlock

import com.google.gson.annotations.SerializedName

data class HistoryProgressInfoBody(
    @SerializedName("short_plays") val shortPlays: List<ProgressInfo>? = null
)
