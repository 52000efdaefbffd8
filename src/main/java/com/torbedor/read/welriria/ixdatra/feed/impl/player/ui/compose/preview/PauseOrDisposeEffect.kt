/*
 * A lifecycle effect result that pauses the duration tracker when the lifecycle pauses or the
 * effect leaves composition.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import playtime.PvDurationTracker

class PauseOrDisposeEffect(
    private val scope: LifecycleResumePauseEffectScope,
    private val tracker: PvDurationTracker
) : LifecyclePauseOrDisposeEffectResult {

    /**
     * Both cases pass the same reason label to the tracker.
     */
    override fun runPauseOrOnDisposeEffect() {
        tracker.pause("lifecycle pause or dispose")
    }

}
