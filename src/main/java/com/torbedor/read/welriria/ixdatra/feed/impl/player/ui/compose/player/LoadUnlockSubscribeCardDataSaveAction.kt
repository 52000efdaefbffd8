/*
 * Stores a card state as the view model's pendingOrder, replacing any earlier value.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

class LoadUnlockSubscribeCardDataSaveAction(
    private val model: PvLordeRexPlayerViewModel,
    private val updated: CardState
) {
    operator fun invoke() {
        model.pendingOrder = updated
    }
}
