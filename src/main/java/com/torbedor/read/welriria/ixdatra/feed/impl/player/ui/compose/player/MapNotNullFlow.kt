/*
 * Each collect call collects the source again, routing its values through a MapNotNullCollector to
 * the given collector.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 取 Pair 的第二个值并过滤空值
 */
class MapNotNullFlow(private val source: Flow<Pair<Any?, Any?>>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        source.collect(MapNotNullCollector(collector))
    }
}
