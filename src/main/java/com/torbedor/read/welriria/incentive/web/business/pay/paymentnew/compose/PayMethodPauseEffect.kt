/*
 * Lifecycle pause or dispose result that empties the shared exposure set, so visible pay methods
 * are reported again after the next resume.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class PayMethodPauseEffect(
    private val scope: LifecycleResumePauseEffectScope,
    private val set: MutableSet<Int>
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        set.clear()
    }
}
