package app.unlock

import app.data.mapping.PlayRecord
import com.torbedor.read.welriria.account.api.requireAccount

/**
 * compositeId joins the account name and ixdaTraId, e.g. "u1" and "9" give "u1_9".
 */
fun ProgressInfo.toPlayRecord(): PlayRecord {
    return PlayRecord(
        compositeId = "${requireAccount().name}_$ixdaTraId",
        account = requireAccount().name,
        ixdaTraId = ixdaTraId,
        episodeId = episodeId,
        updateTime = updateTime,
        progress = progress,
    )
}
