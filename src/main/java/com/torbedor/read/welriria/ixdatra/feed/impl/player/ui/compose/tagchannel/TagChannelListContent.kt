/*
 * Builds the scrolling column for one tag channel list. Each paged entry becomes a row drawn by a
 * shared TagChannelItemBinder, followed by at most one footer chosen from the append load state.
 * The caller supplies the list state, so scroll position is kept outside this class. While more
 * pages load a spinner row shows, after an append error a retry footer shows, and when idle no
 * footer shows.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import app.zenrario.ZenraRioLocalIxdaTra
import app.track.ViewTrack
import app.ui.placeholder.ComposableSingletons

/**
 * 负责构建 LazyColumn 内容
 */
internal class TagChannelListContent(
    private val state: LazyListState,
    private val pagingItems: LazyPagingItems<ZenraRioLocalIxdaTra>,
    private val track: ViewTrack?,
    private val topTab: String,
    private val topTabType: String,
    private val top2Tab: String
) {
    @Composable
    fun renderContent(scope: BoxScope) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The LazyColumn receiver is the LazyListScope that buildItems adds rows to.
            buildItems(pagingItems, track, topTab, topTabType, top2Tab, this)
        }
    }

    private fun buildItems(
        items: LazyPagingItems<ZenraRioLocalIxdaTra>,
        track: ViewTrack?,
        topTab: String,
        topTabType: String,
        top2Tab: String,
        scope: LazyListScope
    ) {
        // One binder serves every row and shares the same tracking context.
        val itemBinder = TagChannelItemBinder(
            pagingItems = items,
            track = track,
            topTab = topTab,
            topTabType = topTabType,
            top2Tab = top2Tab
        )
        // Row count follows itemCount, and rows whose entry is still null render nothing.
        scope.items(
            count = items.itemCount,
            key = { index -> itemKey(items, index) }
        ) { index ->
            itemBinder.renderItem(this, index)
        }
        // Only the append state is checked, so refresh loading or errors add no footer here.
        when (items.loadState.append) {
            is LoadState.Loading -> {
                scope.item(key = "loading_indicator", content = ComposableSingletons.instance.getItemContent())
            }
            is LoadState.Error -> {
                scope.item(key = "error_footer") {
                    TagChannelRetryFooter(pagingItems = items).renderFooter(this)
                }
            }
            is LoadState.NotLoading -> Unit
        }
    }

    private fun itemKey(items: LazyPagingItems<ZenraRioLocalIxdaTra>, index: Int): String {
        val item = items[index]
        // The id is joined with the index. An entry with id 42 at index 3 gets the key 42_3, and a
        // null entry there gets item_3. Repeated ids therefore still give distinct keys.
        return "${item?.ixdaTraId ?: "item"}_$index"
    }
}
