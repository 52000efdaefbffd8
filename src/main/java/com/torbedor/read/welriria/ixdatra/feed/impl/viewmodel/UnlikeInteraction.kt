/*
 * Applies one unlike result to a row matched by both series and episode IDs, toggling its like
 * status and emitting the row position on the view model's interaction flow.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.request.IxdaTraIntent
import app.unlock.LordeRexEpisodeVodUI

// Flips the episode's like state and reports the position when the unlike result targets this episode.
internal class UnlikeInteraction(
    private val resultEvent: IxdaTraIntent,
    private val targetLikeStatus: Boolean,
    private val viewModel: PvLordeRexEpisodesViewModel,
    private val result: IxdaTraIntent.IntentResult,
) {
    suspend operator fun invoke(index: Int, episode: LordeRexEpisodeVodUI) {
        val navigateEvent = resultEvent as IxdaTraIntent.PvUnlikeEpisode
        if (navigateEvent.lordeRexId == episode.lordeRex.seriesId && navigateEvent.episodeId == episode.episode.episodeId) {
            // Toggles only when the like state equals the target, the reverse of the like check.
            if (targetLikeStatus == episode.episode.likeStatus.isOn()) {
                episode.episode.likeStatus.toggle()
                viewModel.interactionFlow.emit(Pair(index, result))
            }
        }
    }
}
