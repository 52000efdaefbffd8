package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.delay

/**
 * 短暂静音后恢复
 */
internal suspend fun muteBriefly(viewModel: PvLordeRexPlayerViewModel, durationMs: Long) {
    // If cancelled during the delay, the flag stays true.
    viewModel.isActuallyMuted = true
    delay(durationMs)
    viewModel.isActuallyMuted = false
}
