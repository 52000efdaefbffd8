package app.data.mapping

import app.unlock.ProgressInfo

/**
 * Keeps only four columns; every other field of the row is dropped.
 */
fun PvHistoryProgressEntity.toPlaybackHistory(): ProgressInfo {
    return ProgressInfo(
        ixdaTraId = this.short_play_id,
        episodeId = this.episode_id,
        watchProgress = this.watch_progress,
        watchTime = this.watch_time
    )
}
