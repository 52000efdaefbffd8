/*
 * Shows the cancel-renewal retain dialog: run casts the context to a FragmentActivity, reads the
 * view's viewTrack and passes both, with the model and episode, to showCancelRenewalRetainDialog.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.track.viewTrack
import app.unlock.LordeRexEpisodeVodUI

private class CancelRenewalAction(
    private val context: Context,
    private val model: PvLordeRexPlayerViewModel,
    private val episode: LordeRexEpisodeVodUI,
    private val view: View
) {
    suspend fun run() {
        // Throws ClassCastException unless context is a FragmentActivity.
        val fragmentActivity = context as FragmentActivity
        val track = view.viewTrack
        showCancelRenewalRetainDialog(fragmentActivity, model, episode, track)
    }
}
