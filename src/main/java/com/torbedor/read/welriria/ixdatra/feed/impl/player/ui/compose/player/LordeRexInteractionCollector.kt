/*
 * Shows collect and uncollect toasts for interaction results, but only while the lifecycle is
 * resumed. Each toast is also logged at error level together with a stack trace.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.lifecycle.Lifecycle
import app.ToastUtil
import app.request.IxdaTraIntent as PvLordeRexInteractionIntent
import app.theme.StringRes2
import app.unlock.stat.StringResources
import kotlinx.coroutines.flow.FlowCollector

internal class LordeRexInteractionCollector(
    private val lifecycle: Lifecycle,
) : FlowCollector<PvLordeRexInteractionIntent.IntentResult> {
    override suspend fun emit(value: PvLordeRexInteractionIntent.IntentResult) {
        // Results that arrive below RESUMED are dropped, not queued, so no toast appears later for
        // them.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val intentRef = value.intent
        if (intentRef is PvLordeRexInteractionIntent.PvCollect) {
            // A non-empty custom message wins; a null or empty one falls back to the collect_toast
            // string resource.
            val collect = value.intent as PvLordeRexInteractionIntent.PvCollect
            // A new Throwable is passed so that the log entry carries the current call stack.
            android.util.Log.e(
                "CollectToast",
                "#2 LordeRexPlayerUI collect toast, lifecycle=${lifecycle.currentState}",
                Throwable()
            )

            (collect.customToastMessage?.takeIf { it.isNotEmpty() }
                ?: StringResources.getStringFromRes(StringRes2.collect_toast))
                .let { ToastUtil.showText(it) }
        } else if (intentRef is PvLordeRexInteractionIntent.PvUncollect) {
            android.util.Log.e(
                "CollectToast",
                "#2 LordeRexPlayerUI uncollect toast, lifecycle=${lifecycle.currentState}",
                Throwable()
            )
            // Uncollect has no custom message and always uses the uncollect_toast resource. Any
            // other intent type shows nothing.
            ToastUtil.showStringRes(StringRes2.uncollect_toast)
        }
    }
}
