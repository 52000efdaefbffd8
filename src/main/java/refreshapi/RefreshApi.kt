package refreshapi

typealias PvRefreshLayout = refresh.PvRefreshLayout

/**
 * Marks a header that takes the layout's moving, start and finish callbacks (ProgressRefreshHeader).
 */
interface ListenerAdapter
