/*
 * Waits for a shrink animation, scrolls the cash item on screen if it is not visible, then nudges
 * the grid so the item's bottom clears a bottom margin.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.delay

internal suspend fun scrollItemIntoView(
    animatedToCash: Boolean,
    gridState: LazyGridState,
    cashIndex: Int,
) {
    // Waits 220 ms when animating to cash, otherwise 140 ms.
    val shrinkAnimationDelayMs = if (animatedToCash) 150L + 70L else 140L
    delay(shrinkAnimationDelayMs)

    val visibleCashGear = gridState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.index == cashIndex }
    if (visibleCashGear == null) {
        gridState.animateScrollToItem(cashIndex)
        delay(80L)
    }

    val itemBottom = gridState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.index == cashIndex }
        ?.let { it.offset.y + it.size.height }

    val viewportBottom = gridState.layoutInfo.viewportEndOffset
    val padding = 36 + 20
    // E.g. item bottom 1000, viewport end 980: 1000 - (980 - 56) = 76 px overflow. An item that is
    // still not visible gives 0, so no scroll happens.
    val overflow = itemBottom?.let { it - (viewportBottom - padding) } ?: 0

    if (overflow > 0) {
        gridState.scrollToItem(index = cashIndex, scrollOffset = overflow)
    }
}
