/*
 * Forwards a pair of id and Int only when its id matches the option's lordeRexId or a seriesId in
 * the view model's seriesMap.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.request.LordeRexOption
import kotlinx.coroutines.flow.FlowCollector

internal class LordeRexSeriesFilterCollector(
    private val collector: FlowCollector<Pair<String, Int>>,
    private val option: LordeRexOption,
    private val viewModel: PvLordeRexPlayerViewModel,
) : FlowCollector<Pair<String, Int>> {
    override suspend fun emit(value: Pair<String, Int>) {
        // A match on the option's own id passes without scanning the series map.
        if (option.lordeRexId == value.first) {
            collector.emit(value)
            return
        }
        // Otherwise the list of seriesIds is rebuilt from the map on every emission, and
        // non-matching pairs are dropped.
        if (value.first in viewModel.seriesMap.values.map { it.seriesId }) {
            collector.emit(value)
        }
    }
}
