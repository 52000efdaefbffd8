/*
 * Effect cleanup that detaches the stored listener from the controller of playerControls once
 * disposed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.runtime.DisposableEffectResult
import app.player.compose.PlayerControls
import com.bytedance.playerkit.utils.event.Dispatcher

private class PlaybackListenerRemover(
    private val playerControls: PlayerControls,
    private val listener: Dispatcher.EventListener,
) : DisposableEffectResult {
    /**
     * Triggered by Compose on a key change or when leaving composition.
     */
    override fun dispose() {
        playerControls.controller.removePlaybackListener(listener)
    }
}
