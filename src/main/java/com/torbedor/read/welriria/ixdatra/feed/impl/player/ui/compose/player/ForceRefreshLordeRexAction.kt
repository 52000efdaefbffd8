/*
 * Logs a forced refresh, then asks the player view model to reload the series' episodes, passing
 * forceReload through.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.torbedor.read.welriria.PvLOG

class ForceRefreshLordeRexAction(
    private val scene: String,
    private val sid: String,
    private val prioritizeOrder: Int,
    private val model: PvLordeRexPlayerViewModel,
    private val forceReload: Boolean
) {
    suspend operator fun invoke() {
        PvLOG.logDebug(
            "PvLordeRexPlayerViewModel",
            "【短剧】强制刷新：scene=$scene sid=$sid prioritizeOrder=$prioritizeOrder"
        )
        // Sends the literal values 1 and -1 with a label naming the scene; prioritizeOrder is only
        // logged, never passed on.
        model.refreshEpisodes(
            sid,
            1,
            -1,
            "$scene -> 强制刷新全部剧集",
            forceReload
        )
    }
}
