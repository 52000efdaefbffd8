/*
 * Built by parseCacheKey from unprefixed four-field keys: id, order, codec and definition.
 */
package app.cache.key

class CodecDefinitionCacheKey(
    override val lordeRexId: String,
    override val episodeOrder: Int,
    override val codec: String,
    override val definition: String,
): CodecCacheKey
