/*
 * A preview list is in one of three states: loading, loaded with items and paging flags, or failed
 * with the thrown error.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import app.unlock.PreviewPlayListItem

sealed interface PvPreviewState {
    data object Loading : PvPreviewState
    data class PvSuccess(
        val data: List<PreviewPlayListItem>,
        val changeIndex: Pair<Int, Int>,
        val isRefresh: Boolean,
        val noMore: Boolean
    ) : PvPreviewState

    data class Error(
        val throwable: Throwable
    ) : PvPreviewState
}
