package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.interaction.PvInteractionCenter.PvLordeRexCollectStatus
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.observeStatus
import kotlinx.coroutines.flow.first

/**
 * 读取 1080p VIP 入口点击上报所需的剧集状态。
 */
suspend fun collect1080pVipEntryStatus(
    episodeVod: LordeRexEpisodeVodUI,
): PvLordeRexCollectStatus = episodeVod.lordeRex.observeStatus().first()
