/*
 * Asks the view model for the play URL of the given episode by lordeRexId and episodeOrder, with a
 * fixed reason string, and suspends until that call returns.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.unlock.LordeRexEpisodeVodUI

/**
 * 滑动到未解锁剧集时，自动请求播放地址。
 */
private suspend fun unlockWithBlurPlayer(
    videoViewModel: PvLordeRexPlayerViewModel,
    vodUi: LordeRexEpisodeVodUI,
) {
    videoViewModel.requestPlayUrl(
        vodUi.lordeRexId,
        vodUi.episodeOrder,
        reason = "滑动到未解锁剧集，自动请求播放地址",
    )
}
