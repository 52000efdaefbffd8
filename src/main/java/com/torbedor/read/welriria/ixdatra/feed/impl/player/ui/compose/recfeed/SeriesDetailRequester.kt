/*
 * Callable wrapper that passes a series id to the view model's detail recommendation request and
 * returns its nullable list.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex

class SeriesDetailRequester(
    private val model: PvRecFeedViewModel,
) {
    suspend operator fun invoke(seriesId: String): List<PvLordeRex>? {
        return model.requestSeriesDetailRecommend(seriesId)
    }
}
