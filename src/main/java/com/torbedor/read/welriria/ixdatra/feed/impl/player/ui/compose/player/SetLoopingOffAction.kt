/*
 * When invoked, turns off single-episode looping in the player view model.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 关闭单集循环 Action
 */
class SetLoopingOffAction(
    private val model: PvLordeRexPlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        model.setLooping(false)
    }
}
