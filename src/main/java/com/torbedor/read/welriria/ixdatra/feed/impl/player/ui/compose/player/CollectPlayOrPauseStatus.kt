package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.interaction.PvInteractionCenter.PvLordeRexCollectStatus
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.observeStatus
import kotlinx.coroutines.flow.first

/**
 * 读取播放/暂停点击上报所需的剧集状态。
 *
 * 与 [collect1080pVipEntryStatus] 共用 [observeStatus]。
 */
suspend fun collectPlayOrPauseStatus(episodeVod: LordeRexEpisodeVodUI): PvLordeRexCollectStatus =
        episodeVod.lordeRex.observeStatus().first()
