/*
 * Shows toasts for collect and uncollect results from a flow of intent results, but only while the
 * given lifecycle is at least RESUMED.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.lifecycle.Lifecycle
import app.ToastUtil
import app.request.IxdaTraIntent
import app.theme.StringRes2
import app.unlock.stat.StringResources
import kotlinx.coroutines.flow.FlowCollector

internal class InteractionCollector(
    private val lifecycle: Lifecycle,
) : FlowCollector<IxdaTraIntent.IntentResult> {
    override suspend fun emit(value: IxdaTraIntent.IntentResult) {
        handleIntent(value)
    }

    suspend fun handleIntent(intentResult: IxdaTraIntent.IntentResult) {
        // Results that arrive below RESUMED are dropped, not held back, so they never show a toast
        // later.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }
        when (val intent = intentResult.intent) {
            is IxdaTraIntent.PvCollect -> {
                // A null or empty custom message falls back to the default collect toast string.
                ToastUtil.showText(intent.customToastMessage?.ifEmpty { null }
                        ?: StringResources.getStringFromRes(StringRes2.collectToast))
            }

            is IxdaTraIntent.PvUncollect -> {
                ToastUtil.showStringRes(StringRes2.uncollectToast)
            }

            else -> {}
        }
    }
}
