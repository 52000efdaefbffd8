/*
 * Handles the end of an episode by marking playback as user-paused and scrolling the pager one
 * page forward.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.pager.PagerState

/** 播放完毕，自动滚到下一集 */
internal suspend fun playEnded(
    model: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
): Unit {
    model.setUserPaused(true)
    // From page 3 this targets page 4.
    val nextIndex = pagerState.currentPage + 1
    pagerState.scrollToEpisode("\u64ad\u653e\u7ed3\u675f", nextIndex, true)
}
