/*
 * Carries a single message, reported through ErrorReporter under a fixed key.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

data class PvMultipleClipInfoEvent(
    @SerializedName("msg")
    val msg: String,
) : ErrorReporter("task_rd_tech_multiple_clip_info")
