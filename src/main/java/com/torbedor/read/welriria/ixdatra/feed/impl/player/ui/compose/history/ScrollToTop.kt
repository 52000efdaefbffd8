/*
 * Jumps the list to item 0 without animation, unless it already sits at index 0 with offset 0.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import androidx.compose.foundation.lazy.LazyListState

/** 滚动到顶部结果 <br/>
 * 若当前已在顶部则不滚动 <br/>
 *
 */
internal suspend fun scrollToTop(listState: LazyListState) {
    if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0) {
        listState.scrollToItem(0)
    }
}
