/*
 * Waits 5000 ms, then sets the model's favorite to false; cancelling earlier skips the reset.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import kotlinx.coroutines.delay

class FavoriteHider(
    private val model: PvRecFeedViewModel,
) {
    suspend fun hideAfterDelay() {
        delay(5000)
        model.setFavorite(false)
    }
}
