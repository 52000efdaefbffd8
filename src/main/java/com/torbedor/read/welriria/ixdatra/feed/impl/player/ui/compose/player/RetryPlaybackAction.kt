/*
 * Handles a user-requested retry by reloading the current episode through the model and then
 * clearing the loading flag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.MutableState
import app.unlock.LordeRexEpisodeVodUI

internal suspend fun retryPlayback(
    model: PvLordeRexPlayerViewModel,
    episode: LordeRexEpisodeVodUI,
    loading: MutableState<Boolean>,
): Unit {
    model.loadEpisode(
        episode.seriesId,
        episode.episodeOrder,
        reason = "\u5267\u96c6\u64ad\u653e\u72b6\u6001\u51fa\u9519\uff0c\u7528\u6237\u70b9\u51fb\u91cd\u8bd5",
    )
    // The load result is not checked, so this is cleared after both success and failure.
    loading.value = false
}
