/*
 * Asks the view model to refresh the episodes that follow an ad-unlocked episode, with a session
 * key that names that episode's order.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.unlock.LordeRexFeeTemplateUI

internal suspend fun adUnlockSeriesReset(
    model: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplateUI,
) {
    val vodId = feeTemplate.vodUI.lordeRexId
    val from = feeTemplate.vodUI.episodeOrder + 1
    // With episodeOrder 5 and a page count of 3, the range is episodes 6 through 8.
    val to = feeTemplate.vodUI.episodeOrder + model.getPageCount()
    val feedSessionKey =
        "解锁蒙层，激励视频解锁${feeTemplate.vodUI.episodeOrder}集，更新新的计费点视频地址2"
    model.refreshEpisodeRange(
        vodId = vodId,
        from = from,
        to = to,
        feedSessionKey = feedSessionKey,
    )
}
