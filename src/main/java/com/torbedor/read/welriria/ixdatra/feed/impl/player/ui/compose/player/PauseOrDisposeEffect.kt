/*
 * Pauses the duration tracker, tagged with a fixed reason, each time the lifecycle resume/pause
 * effect calls its pause-or-dispose result, that is, on pause or on leaving composition.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import playtime.PvDurationTracker

internal class PauseOrDisposeEffect(
    private val scope: LifecycleResumePauseEffectScope,
    private val tracker: PvDurationTracker,
) : LifecyclePauseOrDisposeEffectResult {

    override fun runPauseOrOnDisposeEffect() {
        tracker.pause("lifecycle pause or dispose")
    }
}
