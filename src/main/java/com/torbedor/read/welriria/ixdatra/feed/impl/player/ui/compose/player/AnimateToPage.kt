/*
 * Suspends while the pager animates its scroll to the requested page.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.pager.PagerState

/**
 * 以动画滚动到指定页
 */
internal suspend fun animateToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page = page)
}
