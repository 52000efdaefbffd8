package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.zenrario.BannerItemBean
import kotlinx.coroutines.delay

/**
 * Applies the item, waiting briefly first when nothing is pending yet.
 */
private suspend fun PvHomeContentFragment.applyPendingAfterDelay(item: BannerItemBean) {
    val needDelay = (getPendingItem() == null)
    // Waits 100 ms only when nothing is pending; otherwise applies immediately.
    if (needDelay) {
        delay(100)
    }
    applyPendingItem(item)
}
