/*
 * Holds one page's list context so callers pass only a layout snapshot, and each call forwards
 * everything to showVisibleTagReports. The same reportedTags set object is handed over on every
 * call, so whatever is recorded in it persists between calls.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.paging.compose.LazyPagingItems
import app.zenrario.ZenraRioLocalIxdaTra
import app.track.ViewTrack

/**
 * 根据列表布局信息上报可见项
 */
internal class TagChannelListVisibleReporter(
    private val isCurrentPage: Boolean,
    private val items: LazyPagingItems<ZenraRioLocalIxdaTra>,
    private val reportedTags: MutableSet<String>,
    private val track: ViewTrack?,
    private val topTab: String,
    private val topTabType: String,
    private val top2Tab: String
) {
    suspend operator fun invoke(layoutInfo: LazyListLayoutInfo) {
        showVisibleTagReports(
            isCurrentPage = isCurrentPage,
            items = items,
            reportedTags = reportedTags,
            track = track,
            topTab = topTab,
            topTabType = topTabType,
            top2Tab = top2Tab,
            layoutInfo = layoutInfo
        )
    }
}
