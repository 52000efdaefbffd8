/*
 * Media duration trace: the map goes to the VideoInfoTrace constructor with a fixed task string.
 * The map is transient, so Gson writes only tag (default "player") and cost. Equality and hashing
 * cover map, tag and cost.
 */
package analytics

import com.google.gson.annotations.SerializedName

import kotlin.jvm.Transient

class PlayMediaTrace(
    @Transient
    private val map: Map<String, Any>,
    @SerializedName("tag")
    private val tag: String = "player",
    @SerializedName("cost")
    private val cost: Long
) : VideoInfoTrace("task_rd_tech_play_media_duration", map) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayMediaTrace) return false

        if (map != other.map) return false
        if (tag != other.tag) return false
        if (cost != other.cost) return false

        return true
    }

    override fun hashCode(): Int {
        var result = map.hashCode()
        result = 31 * result + tag.hashCode()
        // Long.hashCode folds the high and low 32 bits together.
        result = 31 * result + cost.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvPlayMediaDuringTrace(map=$map, tag=$tag, cost=$cost)"
    }
}
