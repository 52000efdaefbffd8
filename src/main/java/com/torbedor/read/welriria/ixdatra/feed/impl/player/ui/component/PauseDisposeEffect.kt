/*
 * Undoes a seek-listener registration on lifecycle pause or disposal, also resetting the seeking
 * flag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import app.player.compose.ProgressSliderState

class PauseDisposeEffect(
    val scope: LifecycleResumePauseEffectScope,
    val state: ProgressSliderState,
    val callback: (Float) -> Unit
) : LifecyclePauseOrDisposeEffectResult {

    override fun runPauseOrOnDisposeEffect() {
        // Only clears while its own callback is registered, leaving a newer registration intact.
        if (state.seekListener == callback) {
            state.seekListener = null
            state.isSeeking = false
        }
    }

}
