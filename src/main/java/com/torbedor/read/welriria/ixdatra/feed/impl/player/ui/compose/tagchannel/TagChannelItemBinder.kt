/*
 * Renders one paged entry and handles its click. Each tap converts the item with toSeriesOrNull,
 * so an item that fails conversion does nothing, not even tracking. Otherwise a click_tags_content
 * event is sent when a tracker exists, then the player provider starts playback.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import app.request.LordeRexOption
import app.service.PlayerProviderLocator
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import org.json.JSONObject

/**
 * 列表项渲染与点击处理
 */
internal class TagChannelItemBinder(
    private val pagingItems: LazyPagingItems<ZenraRioLocalIxdaTra>,
    private val track: ViewTrack?,
    private val topTab: String,
    private val topTabType: String,
    private val top2Tab: String
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // Paging entries can be null while still loading, and such slots render nothing.
        val item = pagingItems[index] ?: return
        showTagChannelItem(
            item = item,
            onItemClick = { reportItemClick(item, track, topTab, topTabType, top2Tab, index) }
        )
    }

    private fun reportItemClick(
        item: ZenraRioLocalIxdaTra,
        track: ViewTrack?,
        topTab: String,
        topTabType: String,
        top2Tab: String,
        index: Int
    ) {
        val onlineData = item.toSeriesOrNull(position = "tag_channel") ?: return
        // Orders below 1 are raised to 1, so a progress order of 0 starts episode 1. The same
        // value is reported as juji_name.
        val targetEpisodeOrder = onlineData.progressOrder.coerceAtLeast(1)
        if (track != null) {
            val jo = JSONObject()
            jo.putIfAbsent("position", "短剧")
            jo.putIfAbsent("duanju_id", item.ixdaTraId)
            jo.putIfAbsent("duanju_name", item.ixdaTraName)
            // Falls back to an empty string when there is no read-progress episode.
            val jujiId = item.readProgressEpisode?.episodeId ?: ""
            jo.putIfAbsent("juji_id", jujiId)
            jo.putIfAbsent("juji_name", targetEpisodeOrder.toString())
            jo.putIfAbsent("top_tab", topTab)
            jo.putIfAbsent("top_tab_type", topTabType)
            jo.putIfAbsent("top2_tab", top2Tab)
            // Position is 1-based, so index 0 is reported as 1.
            jo.putIfAbsent("position_number", (index + 1).toString())
            track.trackWithFlags("click_tags_content", jo)
        }
        // Playback runs whether or not tracking happened, with the converted series id and the
        // clamped order.
        PlayerProviderLocator.getPlayerProvider().playLordeRex(
            LordeRexOption(
                lordeRexId = onlineData.seriesId,
                episodeOrder = targetEpisodeOrder,
                data = onlineData
            )
        )
    }
}
