/*
 * Empties the given key set when the lifecycle pauses or the effect leaves composition, so the
 * next resume starts with no keys recorded.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class PauseClearEffect(private val scope: LifecycleResumePauseEffectScope, private val reportedKeys: MutableSet<Int>) :
    LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        reportedKeys.clear()
    }
}
