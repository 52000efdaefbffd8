/*
 * Passes the current content to showRenewSubscriptionDialogOrGotoLastUnlockOrder. This happens
 * only when the context is a FragmentActivity and the content is an episode item; in any other
 * case the function does nothing.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.fragment.app.FragmentActivity
import app.track.viewTrack
import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.CoroutineScope

/**
 * 检查并显示续期弹窗
 */
internal suspend fun showRenewalIfNeeded(
    viewModel: PvLordeRexPlayerViewModel,
    context: Context,
    pagerState: PagerState,
    scope: CoroutineScope,
    view: View,
) {
    val content = viewModel.currentContent
    if (context is FragmentActivity && content is LordeRexEpisodeVodUI) {
        // needGotoLastUnlockOrder is true only when the episode's unlock type is 4.
        val isAdVod = (content.episode.unlockType == 4)
        val track = view.viewTrack
        showRenewSubscriptionDialogOrGotoLastUnlockOrder(
            context = context,
            viewModel = viewModel,
            item = content,
            pagerState = pagerState,
            coroutineScope = scope,
            needGotoLastUnlockOrder = isAdVod,
            viewTrack = track
        )
    }
}
