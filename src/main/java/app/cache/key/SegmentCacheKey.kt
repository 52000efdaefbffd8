/*
 * Wraps a parent key with a segment hash and forwards its id and order.
 */
package app.cache.key

class SegmentCacheKey(
    val base: CacheKey,
    val tsUrlHash: String,
): CacheKey {
    override val lordeRexId: String get() = base.lordeRexId
    override val episodeOrder: Int get() = base.episodeOrder
}
