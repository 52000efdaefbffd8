/*
 * Fields shared by every parsed cache key: a lordeRexId and an episode order.
 */
package app.cache.key

interface CacheKey {
    val lordeRexId: String
    val episodeOrder: Int
}
