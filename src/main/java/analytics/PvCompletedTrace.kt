/*
 * Marks a completed playback, carrying only the tag, which defaults to player, and the transient
 * map.
 */
package analytics

import com.google.gson.annotations.SerializedName

data class PvCompletedTrace(
  @Transient override val map: Map<String, Any>,
  @SerializedName("tag") override val tag: String = "player"
) : TraceEvent("task_rd_tech_play_completion", map)
