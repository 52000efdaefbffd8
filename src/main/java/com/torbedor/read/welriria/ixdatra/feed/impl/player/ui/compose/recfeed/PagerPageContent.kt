/*
 * Draws one pager page from paged episode items: a loaded item becomes a series item, and a
 * missing one becomes an error page whose retry scrolls one page forward.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PagerPageContent(
    private val items: LazyPagingItems<LordeRexEpisodeVodUI>,
    private val scope: CoroutineScope,
    private val state: PagerState,
    private val model: PvRecFeedViewModel,
) {
    @Composable
    fun PageContent(pagerScope: PagerScope, i: Int) {
        // The range check keeps indexing inside itemCount; a null result, such as a placeholder,
        // also leads to the error page.
        val item = if (i in 0..<items.itemCount) items[i] else null
        if (item == null) {
            showRecFeedError { scrollToPage(scope, state, i) }
        } else {
            // The second argument is true only for the pager's current page.
            showSeriesItem(state, state.currentPage == i, i, item, model)
        }
    }

    private fun scrollToPage(scope: CoroutineScope, state: PagerState, i: Int) {
        // For example, a retry on page 3 scrolls to page 4 and skips the failed page.
        scope.launch {
            state.scrollToPage(i + 1)
        }
    }
}
