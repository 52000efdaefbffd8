package app.paging

import app.unlock.PreviewPlayListItem

/**
 * Holds one page of preview playlist items with nextCursor and hasMore.
 */
data class PvPreviewPlayListPageResult(
    val data: List<PreviewPlayListItem>, val nextCursor: String, val hasMore: Boolean
)
