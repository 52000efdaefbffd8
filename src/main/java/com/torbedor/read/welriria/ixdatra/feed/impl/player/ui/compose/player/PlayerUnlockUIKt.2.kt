package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.delay

/**
 * 充值后解锁检查
 */
suspend fun checkUnlockAfterRecharge(
    model: PvLordeRexPlayerViewModel,
    episode: LordeRexEpisodeVodUI,
) {
    // 延时1秒后再检查
    delay(1000)
    // After the delay, the unlock mask and cashier come back only if the episode is still not
    // favorited and is still playing.
    val currentIsFavorited: Boolean = model.favorited
    val playingEpisode = model.currentPlayItem() as? LordeRexEpisodeVodUI
    if (!currentIsFavorited && playingEpisode?.isSameEpisode(episode) == true) {
        model.showUnlockMask(true, "显示收银台")
        model.setCashierVisible(true)
    }
}
