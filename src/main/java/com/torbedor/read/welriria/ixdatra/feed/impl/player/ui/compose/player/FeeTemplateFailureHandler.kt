/*
 * Handles a fee-template failure event. If VIP unlock is enabled, it only shows a network-error
 * toast. Otherwise it shows loading for five seconds and then acts only if the pager still shows
 * the event's episode.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.pager.PagerState
import app.ToastUtil
import app.theme.StringRes2
import app.unlock.EpisodesEvent
import app.unlock.FeeTemplateFailEvent
import kotlinx.coroutines.delay

internal suspend fun handleFeeTemplateFailure(
    model: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    event: EpisodesEvent,
) {
    if (model.isVipUnlockEnabled()) {
        ToastUtil.showStringRes(StringRes2.network_error)
    } else {
        model.setLoadingState(true)
        delay(5000)
        model.setLoadingState(false)
        // The cast throws unless the event is a FeeTemplateFailEvent.
        val vod = (event as FeeTemplateFailEvent).vodUI
        if (!model.isPageEpisode(pagerState.currentPage, vod)) return
        ToastUtil.showStringRes(StringRes2.network_error)
        val unlock = model.checkEpisodeUnlock(vod)
        // When checkEpisodeUnlock returns false, the pager scrolls back to the previous episode
        // order.
        if (!unlock) {
            val pre = model.getPreviousEpisodeOrder(vod.lordeRexId)
            pagerState.scrollToEpisode(
                "获取计费模版失败",
                pre,
            )
        }
    }
}
