/*
 * Does the same range refresh as adUnlockSeriesReset, but its session key names the retention
 * dialog as the source. The range runs from episodeOrder + 1 to episodeOrder + getPageCount(). For
 * example, order 10 with a page count of 4 gives episodes 11 to 14.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.unlock.LordeRexFeeTemplateUI

internal suspend fun rechargeSeriesReset(
    model: PvLordeRexPlayerViewModel,
    feeTemplate: LordeRexFeeTemplateUI,
) {
    val vodId = feeTemplate.vodUI.lordeRexId
    val from = feeTemplate.vodUI.episodeOrder + 1
    val to = feeTemplate.vodUI.episodeOrder + model.getPageCount()
    val feedSessionKey =
        "挽留弹窗，激励视频解锁${feeTemplate.vodUI.episodeOrder}集，更新新的计费点视频地址2"
    model.refreshEpisodeRange(
        vodId = vodId,
        from = from,
        to = to,
        feedSessionKey = feedSessionKey,
    )
}
