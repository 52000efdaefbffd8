package app.paging

import app.zenrario.ZenraRioLocalIxdaTra

/**
 * Holds one page of tag channel items with nextCursor and hasMore.
 */
data class PvTagChannelPageResult(
    val data: List<ZenraRioLocalIxdaTra>, val nextCursor: String, val hasMore: Boolean
)
