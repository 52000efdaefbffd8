/*
 * Stores each emitted page index in the shared state before passing it to the callback.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 收集页码：记录当前页并回调
 */
internal class PageIndexCollector(
    private val onPageChanged: (Int) -> Unit,
    private val currentIndex: MutableIntState,
) : FlowCollector<Int> {
    override suspend fun emit(
        value: Int,
    ) {
        // Updated first, so the callback already sees the new index.
        currentIndex.intValue = value
        onPageChanged(
            value
        )
    }
}
