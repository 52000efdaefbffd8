/*
 * Playback start trace that passes its map and a fixed task string to the VideoInfoTrace
 * constructor. Gson writes only tag, because the map field is transient. Equality and hashing use
 * map and tag.
 */
package analytics

import com.google.gson.annotations.SerializedName

import kotlin.jvm.Transient

class PlayStartTrace(
    @Transient
    private val map: Map<String, Any>,
    @SerializedName("tag")
    private val tag: String = "player"
) : VideoInfoTrace("task_rd_tech_play_start", map) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayStartTrace) return false

        if (map != other.map) return false
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = map.hashCode()
        result = 31 * result + tag.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvPlayStartTrace(map=$map, tag=$tag)"
    }
}
