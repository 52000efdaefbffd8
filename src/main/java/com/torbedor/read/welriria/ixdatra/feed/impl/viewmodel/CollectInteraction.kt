/*
 * Applies one collect result to one episode row: the row is matched by series ID, skipped if
 * already in the target state, else toggled and its position emitted on the view model's
 * interaction flow.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.request.IxdaTraIntent
import app.unlock.LordeRexEpisodeVodUI

// Flips the series' collect state and reports the position when the collect result targets this series.
internal class CollectInteraction(
    private val resultEvent: IxdaTraIntent,
    private val targetCollectStatus: Boolean,
    private val viewModel: PvLordeRexEpisodesViewModel,
    private val result: IxdaTraIntent.IntentResult,
) {
    suspend operator fun invoke(index: Int, episode: LordeRexEpisodeVodUI) {
        // Any event other than PvCollect makes this cast throw ClassCastException.
        val navigateEvent = resultEvent as IxdaTraIntent.PvCollect
        if (navigateEvent.lordeRexId == episode.lordeRex.seriesId) {
            if (targetCollectStatus != episode.lordeRex.collectStatus.isOn()) {
                episode.lordeRex.collectStatus.toggle()
                viewModel.interactionFlow.emit(Pair(index, result))
            }
        }
    }
}
