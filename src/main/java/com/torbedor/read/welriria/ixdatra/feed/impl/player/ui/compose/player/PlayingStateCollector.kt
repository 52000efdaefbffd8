/*
 * Turns a stream of playing flags into immersive-mode control: playing cancels any pending entry
 * into immersion, and not playing schedules one.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.flowstate.ImmerseState
import kotlinx.coroutines.flow.FlowCollector

private class PlayingStateCollector(private val immerse: ImmerseState) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            immerse.cancelEnterImmerse()
        } else {
            immerse.scheduleEnterImmerse()
        }
    }
}
