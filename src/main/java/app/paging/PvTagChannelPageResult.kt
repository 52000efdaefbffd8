package app.paging

import app.zenrario.LocalIxdaTra

/**
 * Same fields as PvCategoryPageResult, but a distinct type, so instances never compare equal.
 */
data class PvTagChannelPageResult(
    val data: List<LocalIxdaTra>, val nextCursor: String, val hasMore: Boolean
)
