/*
 * Converts a stored history_progress row into ProgressInfo and keeps only four of its columns.
 */
package app.data.mapping

import app.unlock.ProgressInfo

fun PvHistoryProgressEntity.toPlaybackHistory(): ProgressInfo {
    return ProgressInfo(
        ixdaTraId = this.short_play_id,
        episodeId = this.episode_id,
        progress = this.watch_progress,
        updateTime = this.watch_time
    )
}
