/*
 * Cleanup for a Compose effect, run when the effect leaves composition.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.DisposableEffectResult
import app.flowstate.ImmerseState
import app.unlock.LordeRexFeeTemplateUI

internal class CleanupEffect(
    private val feeTemplate: LordeRexFeeTemplateUI?,
    private val model: PvLordeRexPlayerViewModel,
    private val immerseState: ImmerseState,
) : DisposableEffectResult {
    override fun dispose() {
        // Both conditions must hold: with a null template or no loading in progress, dispose does
        // nothing.
        if (feeTemplate != null && model.getLoadingMore()) {
            model.setCompleted(false)
            immerseState.scheduleEnterImmerse()
        }
    }
}
