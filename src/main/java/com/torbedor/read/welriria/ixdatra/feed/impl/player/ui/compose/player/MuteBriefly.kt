package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import kotlinx.coroutines.delay

/**
 * 短暂静音后恢复
 */
internal suspend fun muteBriefly(viewModel: PvLordeRexPlayerViewModel, durationMs: Long) {
    // If cancelled during the delay, the flag is still reset.
    viewModel.isActuallyMuted = true
    try {
        delay(durationMs)
    } finally {
        viewModel.isActuallyMuted = false
    }
}
