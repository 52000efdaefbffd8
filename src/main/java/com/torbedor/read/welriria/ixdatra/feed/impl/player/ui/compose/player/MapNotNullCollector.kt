/*
 * Forwards each pair's second value downstream and drops pairs whose second value is null; the
 * first value is ignored.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.flow.FlowCollector

class MapNotNullCollector(
    private val downstream: FlowCollector<Any>
) : FlowCollector<Pair<Any?, Any?>> {
    override suspend fun emit(value: Pair<Any?, Any?>) {
        (value.second)?.let {
            downstream.emit(it)
        }
    }
}
