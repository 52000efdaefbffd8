/*
 * Passes the flag straight to the model's playing-state setter.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

internal suspend fun updateLimitedTimeDiscountStatus(model: PvLordeRexPlayerViewModel, flag: Boolean) {
    model.setPlaying(flag)
}
