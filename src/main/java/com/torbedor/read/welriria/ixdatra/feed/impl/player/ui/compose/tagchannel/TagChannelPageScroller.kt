/*
 * Animates the pager to the page fixed at construction. The call suspends until the animation
 * finishes or is cancelled.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * 处理 PagerState 协程滚动
 */
internal class TagChannelPageScroller(
    private val pagerState: PagerState,
    private val page: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(page)
    }
}
