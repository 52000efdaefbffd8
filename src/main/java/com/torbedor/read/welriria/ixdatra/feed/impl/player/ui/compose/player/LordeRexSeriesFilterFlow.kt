/*
 * Wraps a source flow so that collecting it sends each pair through LordeRexSeriesFilterCollector
 * before it reaches the caller's collector.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.request.LordeRexOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LordeRexSeriesFilterFlow(
    private val source: Flow<Pair<String, Int>>,
    private val option: LordeRexOption,
    private val viewModel: PvLordeRexPlayerViewModel,
) : Flow<Pair<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, Int>>) {
        // A new filter collector is made for each collect call, so seriesMap is read at emission
        // time.
        source.collect(LordeRexSeriesFilterCollector(collector, option, viewModel))
    }
}
