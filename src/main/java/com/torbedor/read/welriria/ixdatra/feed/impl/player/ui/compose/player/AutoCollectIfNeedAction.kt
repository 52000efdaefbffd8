package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import kotlinx.coroutines.delay
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import status.SeriesStatus
import unlock.updateSeriesStatus

class AutoCollectIfNeedAction(private val series: PvLordeRex) {
    suspend operator fun invoke() {
        delay(100)

        // 乐观更新收藏状态
        updateSeriesStatus(
            series,
            SeriesStatus.CollectStatus(true, series.collectStatus.count + 1, true)
        )
        // The local count is raised before the request. If no provider is found, the optimistic
        // state stays and no request is sent.
        val provider = LordeRexInteractionProvider.locator.getProvider()
        provider?.sendIntent(IxdaTraIntent.Collect(series.seriesId))
    }
}
