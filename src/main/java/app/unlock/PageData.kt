/*
 * Wraps one page of results with a flag saying whether more pages follow. The out variance lets a
 * PageData of a subtype be used as one of its supertype.
 */
package app.unlock

data class PageData<out Data>(val data: Data, val hasMore: Boolean)
