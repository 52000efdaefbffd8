/*
 * Applies a settled (seriesId, episodeIndex) pair to the view model by switching series, syncing
 * the episode and dropping a fee template that no longer matches.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

internal fun onSettledPageChanged(viewModel: PvLordeRexPlayerViewModel, pair: Pair<String, Int>) {
    val (seriesId, episodeIndex) = pair
    viewModel.switchSeries(seriesId)
    if (viewModel.currentEpisode != episodeIndex) {
        viewModel.currentEpisode = episodeIndex
    }
    // With no fee template there is nothing to clear, so it returns here.
    val status = viewModel.feeTemplate2?.let { fee ->
        fee.vodUI.lordeRexId != seriesId || fee.vodUI.episodeOrder != episodeIndex
    } ?: return
    if (status) {
        viewModel.updateFeeTemplate(null, "settledPage 切换，剧集状态不一致")
    }
}
