/*
 * The simplest parsed cache key, holding only a lordeRexId and an episode order.
 */
package app.cache.key

class BasicCacheKey(
    override val lordeRexId: String,
    override val episodeOrder: Int,
): CacheKey
