package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 记录限时折扣弹窗已展示
 */
internal fun recordLimitedTimeDiscountShown() {
    // Stored on the shared LordeRexConfig instance, not per ViewModel.
    PvLordeRexPlayerViewModel.LordeRexConfig.instance.markLimitedDiscountShown()
}
