/*
 * Sets the playback speed from a boolean stream: true forces 1.5x, and false restores the model's
 * progressRatio as the speed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.player.compose.PlayerControls
import kotlinx.coroutines.flow.FlowCollector

private class SpeedCollector(
    private val controls: PlayerControls,
    private val model: PvLordeRexPlayerViewModel,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Nothing happens while the controller has no player.
        controls.controller.player()?.setSpeed(
            if (value) 1.5f
            else model.progressRatio,
        )
    }
}
