/*
 * Records that a deep link was rejected, with its position, link and a required reason, under a
 * fixed key.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

data class PvDeepLinkNotValidEvent(
    @SerializedName("position")
    val position: String?,
    @SerializedName("link")
    val link: String?,
    @SerializedName("reason")
    val reason: String,
) : ErrorReporter("task_rd_tech_deeplink_not_valid")
