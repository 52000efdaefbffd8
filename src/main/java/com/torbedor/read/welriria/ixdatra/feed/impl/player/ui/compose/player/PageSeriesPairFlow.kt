/*
 * Exposes an Int page flow as a flow of (seriesId, episodeIndex) pairs, resolving each page
 * through the view model.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 将 settledPage Flow 转换为 (seriesId, episodeIndex) Pair 的 Flow */
internal class PageSeriesPairFlow(
    private val upstream: Flow<Int>,
    private val viewModel: PvLordeRexPlayerViewModel
) : Flow<Pair<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, Int>>) {
        // Each collect runs upstream again through a new mapping collector.
        upstream.collect(PageSeriesPairCollector(collector, viewModel))
    }
}
