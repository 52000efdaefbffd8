package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 记录关闭自动续订挽留弹窗已展示
 */
internal fun recordCancelRenewalRetainShown() {
    // Stored on the shared LordeRexConfig instance, not per ViewModel.
    PvLordeRexPlayerViewModel.LordeRexConfig.instance.markRenewalRetainShown()
}
