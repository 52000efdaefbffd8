/*
 * Moves the player pager to an episode picked in the selection menu. It asks the view model for
 * the episode's page index, logs an error and returns when that index is negative, and otherwise
 * calls setPipVisible(false). It then waits 10 ms before scrolling the pager.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.pager.PagerState
import com.torbedor.read.welriria.PvLOG
import app.unlock.SelectionEpisodeUI
import kotlinx.coroutines.delay

private const val TAG = "eva_player"

internal suspend fun selectEpisodeJob(
    vm: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    selectionEpisodeUI: SelectionEpisodeUI,
    episodeOrder: Int
) {
    // 查找指定集数是否已经在 pager 中
    val indexOfEpisode = vm.indexOfEpisode(selectionEpisodeUI.data.lordeRexId, episodeOrder)
    // A negative index means the view model has no page for this series and order, so nothing is
    // scrolled.
    if (indexOfEpisode < 0) {
        PvLOG.logError(
            TAG,
            "点击选集菜单异常，找不到对应的pageIndex，optionLordeRex:${vm.currentSeriesId}，lordeRex:${selectionEpisodeUI.data.lordeRexId}，order:${selectionEpisodeUI.data.episodeOrder}"
        )
        return
    }
    // 选集主动触发的播放
    vm.setPipVisible(false)
    delay(10)
    pagerState.scrollToEpisode("点击选集菜单", indexOfEpisode)
}
