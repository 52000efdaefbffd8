package app.unlock

import app.data.mapping.PvHistoryProgressEntity
import com.torbedor.read.welriria.account.api.requireAccount

/**
 * compositeId joins the account name and ixdaTraId, e.g. "u1" and "9" give "u1_9".
 */
fun ProgressInfo.toPlayRecord(): PvHistoryProgressEntity {
    return PvHistoryProgressEntity(
        history_id = "${requireAccount().name}_$ixdaTraId",
        user_id = requireAccount().name,
        short_play_id = ixdaTraId,
        episode_id = episodeId,
        watch_time = updateTime,
        watch_progress = progress,
    )
}
