/*
 * A cache key that also carries a video codec and a definition.
 */
package app.cache.key

interface CodecCacheKey: CacheKey {
    val definition: String
    val codec: String
}
