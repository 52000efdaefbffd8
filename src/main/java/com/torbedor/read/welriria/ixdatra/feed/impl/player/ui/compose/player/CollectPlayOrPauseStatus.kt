package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import seriesstatus.SeriesStatus.CollectStatus
import app.unlock.LordeRexEpisodeVodUI
import unlock.observeStatus
import kotlinx.coroutines.flow.C

/**
 * 读取播放/暂停点击上报所需的剧集状态。
 *
 * 与 [collect1080pVipEntryStatus] 共用 [observeStatus]。
 */
suspend fun collectPlayOrPauseStatus(episodeVod: LordeRexEpisodeVodUI): CollectStatus =
        observeStatus(episodeVod.lordeRex).C()
