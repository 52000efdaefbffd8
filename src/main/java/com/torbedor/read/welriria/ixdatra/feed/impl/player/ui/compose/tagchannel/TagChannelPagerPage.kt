/*
 * Chooses the list shown on a pager page. Page 0 shows the first paged items with the first
 * second-level tab. Page 1 shows the second items with their own tab. Both pages share the top tab
 * values. A page is flagged current only while pagerState.currentPage equals its index.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import app.zenrario.ZenraRioLocalIxdaTra

/**
 * 渲染 HorizontalPager 的每一页
 */
internal class TagChannelPagerPage(
    private val firstPageItems: LazyPagingItems<ZenraRioLocalIxdaTra>,
    private val topTab: String,
    private val topTabType: String,
    private val firstTop2Tab: String,
    private val pagerState: PagerState,
    private val secondPageItems: LazyPagingItems<ZenraRioLocalIxdaTra>,
    private val secondTop2Tab: String
) {
    @Composable
    operator fun invoke(scope: PagerScope, page: Int) {
        // Any page other than 0 or 1 renders nothing.
        when (page) {
            0 -> showTagChannelList(
                items = firstPageItems,
                topTab = topTab,
                topTabType = topTabType,
                top2Tab = firstTop2Tab,
                isCurrentPage = pagerState.currentPage == 0
            )

            1 -> showTagChannelList(
                items = secondPageItems,
                topTab = topTab,
                topTabType = topTabType,
                top2Tab = secondTop2Tab,
                isCurrentPage = pagerState.currentPage == 1
            )
        }
    }
}
