/*
 * Draws the recommendation feed screen and, after each successful composition, makes sure the host
 * Android view carries a view tracker.
 */
package app.ixdatra.ui

import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed.PvLordeRexRecScreen

import app.track.ViewTrackBase
import app.track.bindViewTrack
import app.track.viewTrack

@Composable
fun RecScreen() {
    RecScreenContent()
}

@Composable
private fun RecScreenContent() {
    val view = LocalView.current
    // Keyed on the view, so the same callback is kept until the host view changes; SideEffect runs
    // it after every recomposition.
    val trackCallback = remember(view) {
        {
            attachTracker(view)
        }
    }
    SideEffect(trackCallback)

    PvLordeRexRecScreen()
}

// Binds a view track to the host view only if it has none yet.
private fun attachTracker(view: View) {
    if (view.viewTrack == null) view.bindViewTrack(ViewTrackBase(view))
}
