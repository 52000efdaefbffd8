/*
 * Suspends for 600 ms, then clears the given flag to false.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun hideFeedFlagAfterDelay(state: MutableState<Boolean>) {
    delay(600)
    state.value = false
}
