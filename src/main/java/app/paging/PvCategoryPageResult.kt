package app.paging

import app.zenrario.ZenraRioLocalIxdaTra

/**
 * Holds one page of category items with nextCursor and a hasMore flag.
 */
data class PvCategoryPageResult(
    val data: List<ZenraRioLocalIxdaTra>,
    val nextCursor: String,
    val hasMore: Boolean
)
