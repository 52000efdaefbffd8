/*
 * Mutable per-playback log state: current media id, start and rendering times, a cache flag and a
 * free-form params map. Every field has an empty or zero default, and resetLogInfo restores these
 * defaults. Equality and hashing cover every field, including the map contents.
 */
package analytics

internal class PlayerLogInfo(
    var currentMediaId: String = "",
    var startPlayBackTime: Long = 0,
    var renderingStartTime: Long = 0,
    var isCache: Boolean = false,
    var params: MutableMap<String, Any?> = HashMap()
) {

    /**
     * All fields are var. Changing one after the object is stored in a hash-based collection
     * changes its hash, and the collection may then fail to find it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayerLogInfo) return false

        if (currentMediaId != other.currentMediaId) return false
        if (startPlayBackTime != other.startPlayBackTime) return false
        if (renderingStartTime != other.renderingStartTime) return false
        if (isCache != other.isCache) return false
        if (params != other.params) return false

        return true
    }

    override fun hashCode(): Int {
        var result = currentMediaId.hashCode()
        result = 31 * result + startPlayBackTime.hashCode()
        result = 31 * result + renderingStartTime.hashCode()
        result = 31 * result + isCache.hashCode()
        result = 31 * result + params.hashCode()
        return result
    }

    override fun toString(): String {
        return "PvPlayerLogInfo(currentMediaId=$currentMediaId, startPlayBackTime=$startPlayBackTime, renderingStartTime=$renderingStartTime, isCache=$isCache, params=$params)"
    }
}
