package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import app.request.LordeRexOption
import app.unlock.RecommendVodUI
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity

/**
 * Opens the player page for a series recommended at the end of the current one: the option this
 * player keeps for that series, else a new one with playSource "play_over".
 */
internal fun PvLordeRexPlayerViewModel.openRecommendSeries(view: View, item: RecommendVodUI) {
    val seriesId = item.lordeRex.seriesId
    val option = seriesById[seriesId] ?: LordeRexOption(
        lordeRexId = seriesId,
        data = item.lordeRex,
        playSource = "play_over",
        openPlaySourcePos = item.formLordeRexId,
        requestId = item.lordeRex.chainId
    )
    PvLordeRexEpisodesComposeActivity.start(view.context, option)
}
