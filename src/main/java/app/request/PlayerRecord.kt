/*
 * Mutable playback record holding a timestamp string, a duration and a start count, which default
 * to empty or zero.
 */
package app.request

data class PlayerRecord(
    var timestamp: String = "",
    var duration: Long = 0,
    var startCount: Int = 0,
) {
    override fun toString(): String {
        return "PvPlayerRecord(timestamp=$timestamp, duration=$duration, startCount=$startCount)"
    }
}
