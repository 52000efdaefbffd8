/*
 * Daily playback event that Gson writes as tag, count and cost. Tag defaults to "player", and a
 * fixed task string goes to the ErrorReporter constructor. Two events are equal only when all
 * three fields match.
 */
package analytics

import com.google.gson.annotations.SerializedName

import tracking.ErrorReporter

internal class PlayDailyDurationEvent(
    @SerializedName("tag") private val tag: String = "player",
    @SerializedName("count") private val count: Int,
    @SerializedName("cost") private val cost: Long,
) : ErrorReporter("task_rd_tech_play_daily_duration") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayDailyDurationEvent) return false

        if (tag != other.tag) return false
        if (count != other.count) return false
        if (cost != other.cost) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tag.hashCode()
        // Int.hashCode returns the value itself, so a tag hash h with count 2 gives 31*h + 2
        // before cost is folded in.
        result = 31 * result + count.hashCode()
        result = 31 * result + cost.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvPlayDailyDuringTrace(tag=$tag, count=$count, cost=$cost)"
    }
}
