/*
 * Toggles a flag forever, until its coroutine is cancelled, waiting 20000 to 49999 ms each time.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.runtime.MutableState
import kotlin.random.Random
import kotlinx.coroutines.delay

internal suspend fun blinkWatermarkFlag(state: MutableState<Boolean>) {
    while (true) {
        delay(20000 + Random.nextLong(30000))
        state.value = !state.value
    }
}
