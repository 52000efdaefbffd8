/*
 * Turns a pair of id and Int into a play-address-expired error on the view model, and puts the Int
 * into the message.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

private class LordeRexPlayErrorHandler(
    private val viewModel: PvLordeRexPlayerViewModel,
) {
    suspend operator fun invoke(pair: Pair<String, Int>) {
        viewModel.showPlayAddressExpiredError(
            pair.first,
            pair.second,
            "播放地址过期 ${pair.second}"
        )
    }
}
