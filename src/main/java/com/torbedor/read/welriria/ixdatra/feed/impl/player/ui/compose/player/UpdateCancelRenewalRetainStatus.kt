/*
 * Passes the flag straight to the model's controls-visibility setter.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

internal suspend fun updateCancelRenewalRetainStatus(model: PvLordeRexPlayerViewModel, flag: Boolean) {
    model.setControlsVisible(flag)
}
