/*
 * Result of parsing a "v2" key: the v1 fields plus a codec and a definition, exposed through
 * CodecCacheKey.
 */
package app.cache.key

class V2CacheKey(
    override val lordeRexId: String,
    override val episodeOrder: Int,
    private val m3u8UrlHash: String,
    private val usr: String,
    override val codec: String,
    override val definition: String,
): CodecCacheKey
