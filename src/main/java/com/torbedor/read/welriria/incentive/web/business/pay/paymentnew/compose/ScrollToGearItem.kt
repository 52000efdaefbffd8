/*
 * Scrolls a lazy list toward the item at index after waiting 220 ms when checked or 140 ms
 * otherwise, using a 120 px bottom margin.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

internal suspend fun scrollToGearItem(
    checked: Boolean,
    state: LazyListState,
    index: Int
) {
    val bottomPadding = 120

    val animDelay = if (checked) 220L else 140L
    delay(animDelay)

    // If the item is not laid out, it is animated into view first, and the layout is read again
    // after 80 ms.
    var info = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    if (info == null) {
        state.animateScrollToItem(index)
        delay(80)
        info = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    }

    val viewportEnd = state.layoutInfo.viewportEndOffset

    // For example, itemEnd 900 with viewportEnd 1000 gives targetScroll 900 - 880 = 20, so a
    // scroll is made.
    val itemEnd = if (info != null) info.offset + info.size else 0
    val targetScroll =
        itemEnd - (viewportEnd - bottomPadding)

    if (targetScroll > 0) {
        state.scrollToItem(index = index, scrollOffset = targetScroll)
    }
}
