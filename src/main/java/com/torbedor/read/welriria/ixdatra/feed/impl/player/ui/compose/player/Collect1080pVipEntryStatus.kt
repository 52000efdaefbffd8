package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import seriesstatus.SeriesStatus.CollectStatus
import app.unlock.LordeRexEpisodeVodUI
import unlock.observeStatus
import kotlinx.coroutines.flow.C

/**
 * 读取 1080p VIP 入口点击上报所需的剧集状态。
 */
suspend fun collect1080pVipEntryStatus(
    episodeVod: LordeRexEpisodeVodUI,
): CollectStatus = observeStatus(episodeVod.lordeRex).C()
