/*
 * Passes each scrolling flag from a flow straight to the callback it was built with, adding no
 * filtering or state.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import kotlinx.coroutines.flow.FlowCollector

/** 滚动进度收集器 <br/>
 * 接收滚动状态流并传递给回调 <br/>
 */
internal class ScrollProgressCollector(
    private val onScrolling: (Boolean) -> Unit,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        collectScrolling(value)
    }

    internal suspend fun collectScrolling(value: Boolean) {
        onScrolling(value)
    }
}
