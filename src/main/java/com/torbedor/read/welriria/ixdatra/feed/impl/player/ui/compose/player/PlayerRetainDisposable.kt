/*
 * Resets PvPlayerRetainStrategy when the Compose effect that returned this result leaves
 * composition or its keys change.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.DisposableEffectResult
import com.torbedor.read.welriria.ixdatra.feed.impl.strategy.PvPlayerRetainStrategy

class PlayerRetainDisposable() : DisposableEffectResult {
    override fun dispose() {
        PvPlayerRetainStrategy.reset()
    }
}
