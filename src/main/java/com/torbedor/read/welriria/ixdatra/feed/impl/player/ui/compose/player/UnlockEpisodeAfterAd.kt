/*
 * Unlocks the page of episodes after the template's current one, following an ad: from
 * episodeOrder + 1 to episodeOrder + getPageCount(). For example, order 4 with page count 3
 * unlocks 5 through 7.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.unlock.LordeRexFeeTemplateUI

suspend fun unlockEpisodeAfterAd(
    model: PvLordeRexPlayerViewModel,
    feeTemplateUI: LordeRexFeeTemplateUI,
    source: String
) {
    model.unlockEpisodes(
        feeTemplateUI.vodUI.lordeRex,
        feeTemplateUI.vodUI.episodeOrder + 1,
        feeTemplateUI.vodUI.episodeOrder + model.getPageCount(),
        source
    )
}
