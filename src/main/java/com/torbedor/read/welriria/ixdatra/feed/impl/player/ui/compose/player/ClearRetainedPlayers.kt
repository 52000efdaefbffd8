/*
 * Resets the incentive config provider when one is registered, then releases retained players,
 * keeping the current episode's series id.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.incentive.IncentiveCfgRouter
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.ixdatra.feed.impl.strategy.PvPlayerRetainStrategy

private suspend fun clearRetainedPlayers(episode: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel): Unit {
    IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.reset()
    val keepKey = episode.seriesId
    // Comma-joins every series key in the model, so keys A and B become "A,B".
    val allKeys = model.series.keys.joinToString(",")
    PvPlayerRetainStrategy.releaseRetainedPlayers(keepKey, allKeys)
}
