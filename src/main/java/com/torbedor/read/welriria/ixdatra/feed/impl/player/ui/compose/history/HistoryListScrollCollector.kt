/*
 * Remembers the list position between emissions. When the list moves toward later items while an
 * append error is pending and a retry was already used, it clears the retry flag so another
 * automatic retry can happen.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.runtime.MutableState
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import app.request.CollectItem
import com.torbedor.read.welriria.PvLOG
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * 历史列表滚动收集器 <br/>
 *
 */
internal class HistoryListScrollCollector(
    private val lastIndex: Ref.IntRef,
    private val lastOffset: Ref.IntRef,
    private val items: LazyPagingItems<CollectItem>,
    private val retryFlag: MutableState<Boolean>,
) : FlowCollector<Triple<Int, Int, Boolean>> {

    override suspend fun emit(value: Triple<Int, Int, Boolean>) {
        collectScrollState(value)
    }

    internal suspend fun collectScrollState(value: Triple<Int, Int, Boolean>) {
        val (index, offset) = value
        // The comparison runs only when the third value is true, but the stored position is
        // updated either way.
        if (value.third) {
            val lastIdx = lastIndex.element
            val lastOff = lastOffset.element
            // Example: from index 5 offset 40, moving to 5/60 or 6/0 counts as forward, while 5/40
            // does not.
            val scrollingUp = index > lastIdx || (index == lastIdx && offset > lastOff)
            if (scrollingUp && retryFlag.value) {
                if (items.loadState.append is LoadState.Error) {
                    retryFlag.value = false
                    PvLOG.logDebug("HistoryScreen", "【历史记录】 检测到上滑，重置重试标记")
                }
            }
        }
        lastIndex.element = index
        lastOffset.element = offset
    }
}
