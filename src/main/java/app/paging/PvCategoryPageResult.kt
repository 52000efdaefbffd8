package app.paging

import app.zenrario.LocalIxdaTra

/**
 * One page of plays plus the cursor and flag used for paging.
 */
data class PvCategoryPageResult(
    val data: List<LocalIxdaTra>,
    val nextCursor: String,
    val hasMore: Boolean
)
