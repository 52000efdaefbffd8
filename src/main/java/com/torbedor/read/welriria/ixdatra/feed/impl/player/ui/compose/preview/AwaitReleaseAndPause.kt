/*
 * Waits for a press gesture to end, then pauses the player if it is still playing.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.compose.foundation.gestures.PressGestureScope
import app.player.compose.PlayerControls

private suspend fun PressGestureScope.awaitReleaseAndPause(
    controls: PlayerControls,
) {
    awaitRelease()
    if (controls.isPlaying()) {
        controls.setPlaying(false)
    }
}
