/*
 * Applies one uncollect result to a row matched by series ID, toggling its collect status and
 * emitting the row position on the interaction flow.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.request.IxdaTraIntent
import app.unlock.LordeRexEpisodeVodUI

// Flips the series' collect state and reports the position when the uncollect result targets this series.
internal class UncollectInteraction(
    private val resultEvent: IxdaTraIntent,
    private val targetCollectStatus: Boolean,
    private val viewModel: PvLordeRexEpisodesViewModel,
    private val result: IxdaTraIntent.IntentResult,
) {
    suspend operator fun invoke(index: Int, episode: LordeRexEpisodeVodUI) {
        val navigateEvent = resultEvent as IxdaTraIntent.PvUncollect
        if (navigateEvent.lordeRexId == episode.lordeRex.seriesId) {
            // Toggles when the current state equals the target, the reverse of the collect check;
            // e.g. target true while collected.
            if (targetCollectStatus == episode.lordeRex.collectStatus.isOn()) {
                episode.lordeRex.collectStatus.toggle()
                viewModel.interactionFlow.emit(Pair(index, result))
            }
        }
    }
}
