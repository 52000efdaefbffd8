/*
 * Carries a player buffering event's type, stage and reason, like the cost trace but without a
 * cost.
 */
package analytics

import com.google.gson.annotations.SerializedName

data class PvBufferTypeTrace(
  @Transient override val map: Map<String, Any>,
  @SerializedName("tag") override val tag: String = "player",
  @SerializedName("type") val type: String,
  @SerializedName("stage") val stage: String,
  @SerializedName("reason") val reason: String
) : TraceEvent("task_rd_tech_play_buffer_type", map)
