/*
 * After a short pause, marks the series as collected on the device, then asks the interaction
 * provider, if one exists, to send a collect intent for that series.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import kotlinx.coroutines.delay
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import app.interaction.PvInteractionCenter
import app.unlock.updateSeriesStatus

class AutoCollectIfNeedAction(private val series: PvLordeRex) {
    suspend operator fun invoke() {
        delay(100)

        // 乐观更新收藏状态
        series.updateSeriesStatus(PvInteractionCenter.PvLordeRexCollectStatus(true, series.collectStatus.count + 1, true))
        val provider = LordeRexInteractionProvider.getInteractionProvider()
        provider?.sendIntent(IxdaTraIntent.PvCollect(series.seriesId))
    }
}
