/*
 * Maps each settled page index to its (seriesId, episodeIndex) pair and forwards that pair
 * downstream.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.flow.FlowCollector

/** 将 settledPage (Int) 转换为 (seriesId, episodeIndex) Pair */
internal class PageSeriesPairCollector(
    private val collector: FlowCollector<Pair<String, Int>>,
    private val viewModel: PvLordeRexPlayerViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // A page with no pair is dropped, and nothing is emitted for it.
        viewModel.getPageSeriesPair(value)?.let { collector.emit(it) }
    }
}
