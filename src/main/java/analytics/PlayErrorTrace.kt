/*
 * Playback error trace that passes its map and a fixed task string to the VideoInfoTrace
 * constructor. Gson writes only tag, code, msg and count, because the map field is JVM transient
 * and Gson skips such fields by default. Equals and hashCode still compare the map along with the
 * four written fields.
 */
package analytics

import com.google.gson.annotations.SerializedName

import kotlin.jvm.Transient

class PlayErrorTrace(
    @Transient
    private val map: Map<String, Any>,
    @SerializedName("tag")
    private val tag: String = "player",
    @SerializedName("code")
    private val code: Int = -1,
    @SerializedName("msg")
    private val msg: String = "",
    @SerializedName("count")
    private val count: Int = 1
) : VideoInfoTrace("task_rd_tech_play_error", map) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayErrorTrace) return false

        if (map != other.map) return false
        if (tag != other.tag) return false
        if (code != other.code) return false
        if (msg != other.msg) return false
        return count == other.count
    }

    override fun hashCode(): Int {
        var result = map.hashCode()
        result = 31 * result + tag.hashCode()
        // Code defaults to -1 and is added as it is, so a default trace adds -1 at this step.
        result = 31 * result + code
        result = 31 * result + msg.hashCode()
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "PvPlayErrorTrace(map=$map, tag=$tag, code=$code, msg=$msg, count=$count)"
    }


}
