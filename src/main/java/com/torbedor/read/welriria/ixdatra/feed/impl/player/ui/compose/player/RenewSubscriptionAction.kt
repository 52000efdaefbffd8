/*
 * Hands one renewal step to showRenewSubscriptionDialogOrGotoLastUnlockOrder: run casts the
 * context to a FragmentActivity, derives an auto-renew flag from the episode's unlock type and
 * passes it with the pager state, scope, model and the view's tracking data.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.fragment.app.FragmentActivity
import app.track.viewTrack
import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.CoroutineScope

private class RenewSubscriptionAction(
    private val context: Context,
    private val model: PvLordeRexPlayerViewModel,
    private val episode: LordeRexEpisodeVodUI,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val view: View
) {
    suspend fun run() {
        // Throws ClassCastException if context is not a FragmentActivity.
        val fragmentActivity = context as FragmentActivity
        // True only when unlockType is 4; every other value gives false.
        val isAutoRenew = episode.episode.unlockType == 4
        val track = view.viewTrack
        showRenewSubscriptionDialogOrGotoLastUnlockOrder(fragmentActivity, model, episode, pagerState, scope, isAutoRenew, track)
    }
}
