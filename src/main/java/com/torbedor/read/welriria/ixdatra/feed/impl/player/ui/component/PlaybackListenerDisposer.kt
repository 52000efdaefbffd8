/*
 * Removes the held playback listener from the player controller when its effect is disposed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.runtime.DisposableEffectResult
import app.player.compose.PlayerControls
import com.bytedance.playerkit.utils.event.Dispatcher

private class PlaybackListenerDisposer(
    private val playerControls: PlayerControls,
    private val listener: Dispatcher.EventListener
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect's keys change or it leaves composition.
     */
    override fun dispose() {
        playerControls.controller.removePlaybackListener(listener)
    }
}
