/*
 * Result of parsing a "v1" key; the URL hash and user are kept private.
 */
package app.cache.key

class V1CacheKey(
    override val lordeRexId: String,
    override val episodeOrder: Int,
    private val m3u8UrlHash: String,
    private val usr: String,
): CacheKey
