/*
 * Turns fullscreen off on the model after a pause; cancelling the calling coroutine during the
 * delay skips the change.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.delay

/** 等待 5 秒后调用 setFullscreen2(false) */
internal suspend fun hideFullscreenAfterDelay(model: PvLordeRexPlayerViewModel) {
    delay(5000L)
    model.setFullscreen2(false)
}
