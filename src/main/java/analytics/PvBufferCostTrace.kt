/*
 * Carries one player buffering event's cost, type, stage and reason as fields that Gson writes
 * under the given names.
 */
package analytics

import com.google.gson.annotations.SerializedName

/**
 * Gson skips the transient map, which is passed to TraceEvent with the event name instead.
 */
data class PvBufferCostTrace(
  @Transient override val map: Map<String, Any>,
  @SerializedName("tag") override val tag: String = "player",
  @SerializedName("cost") val cost: Long,
  @SerializedName("type") val type: String,
  @SerializedName("stage") val stage: String,
  @SerializedName("reason") val reason: String
) : TraceEvent("task_rd_tech_play_buffer_cost", map)
