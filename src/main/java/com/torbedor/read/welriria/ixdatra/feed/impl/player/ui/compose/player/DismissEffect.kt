/*
 * When its effect is disposed, re-enables slide unlocking and logs that the unlock mask dialog
 * went away.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.DisposableEffectResult

internal class DismissEffect(
    private val model: PvLordeRexPlayerViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        model.setSlideUnlockEnabled(true, "解锁蒙层弹窗消失")
    }
}
