package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

/** 观察列表滚动状态 <br/>
 * 将列表是否正在滚动的信息转换为 Flow 流 <br/>
 *
 * @param listState 列表状态
 * @param onScrolling 滚动状态回调
 */
internal suspend fun watchScrolling(listState: LazyListState, onScrolling: (Boolean) -> Unit) {
    // snapshotFlow emits only when isScrollInProgress changes, so the callback sees each start and
    // stop once. collect suspends until it is cancelled.
    snapshotFlow { isListScrolling(listState) }.collect(ScrollProgressCollector(onScrolling))
}

/**
 * 读取列表滚动状态
 *
 * @param listState 列表状态
 * @return 是否正在滚动
 */
private fun isListScrolling(listState: LazyListState): Boolean {
    return listState.isScrollInProgress
}
