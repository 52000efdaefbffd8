/*
 * Builds string cache keys for playlists, segments, streams and subtitles, parses them back into
 * CacheKey objects, and gives file paths under the app's files/download folder. The folders are
 * created lazily on first use. The mdl, screentext and subtitles folders sit inside the download
 * root, so touching any of them creates the root first. Every key embeds a URL stem or hash from
 * urlToFileName, and v1/v2 keys also embed requireAccount().name. parseCacheKey splits on "_", so
 * any id, stem, codec or name containing "_" shifts the fields it reads back.
 */
package app.cache.key

import android.net.Uri
import android.util.Base64
import app.AppLaunchInfo
import app.Md5Util
import app.net.http.getHttp
import app.track.putIfAbsent
import com.torbedor.read.welriria.account.api.requireAccount
import java.io.File
import java.util.regex.Pattern
import org.json.JSONObject

object CacheKeys {
    /**
     * Each folder is resolved once per process on first access; later calls reuse the same File
     * without checking the disk again.
     */
    private val downloadDir: File by lazy { createDownloadDir() }
    private val subtitlesDir: File by lazy { createSubtitlesDir() }
    private val screentextDir: File by lazy { createScreentextDir() }
    /**
     * Renames the JVM getter so it doesn't share a signature with the public getMdlDir() function.
     */
    @get:JvmName("mdlDirValue")
    private val mdlDir: File by lazy { createMdlDir() }

    private fun createDownloadDir(): File {
        val context = AppLaunchInfo.getApplication()
        val dir = File(context.filesDir, "download")
        // A plain file at this path is deleted first so that mkdirs can create a folder there.
        if (dir.isFile) dir.delete()
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * The JVM name keeps this function apart from the getter generated for the downloadDir
     * property.
     */
    @JvmName("downloadDirFile")
    private fun getDownloadDir(): File {
        return downloadDir
    }

    @JvmName("screentextDirFile")
    private fun getScreentextDir(): File {
        return screentextDir
    }

    @JvmName("subtitlesDirFile")
    private fun getSubtitlesDir(): File {
        return subtitlesDir
    }

    fun getMdlDir(): File {
        return mdlDir
    }

    private fun createMdlDir(): File {
        val dir = File(getDownloadDir(), "mdl")
        if (dir.isFile) dir.delete()
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun createScreentextDir(): File {
        val dir = File(getDownloadDir(), "screentext")
        if (dir.isFile) dir.delete()
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun createSubtitlesDir(): File {
        val dir = File(getDownloadDir(), "subtitles")
        if (dir.isFile) dir.delete()
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun urlToFileName(url: String): String {
        return runCatching {
            val uri = Uri.parse(url)
            uri.lastPathSegment?.split(".")?.firstOrNull() ?: Md5Util.md5(uri.path)
        }.getOrNull() ?: Md5Util.md5(url)
    }

    /**
     * Puts the account name, session token, the client's "p42" header and the given token into
     * JSON. It then encodes the JSON as URL-safe Base64 without line breaks, so the result can go
     * into a query string unescaped.
     */
    fun buildAuthToken(token: String): String? {
        val account = requireAccount()
        val payload = JSONObject().apply {
            putIfAbsent("usr", account.name)
            putIfAbsent("zyeid", account.sessionToken)
            putIfAbsent("device_id", getHttp().getHeader("p42"))
            putIfAbsent("token", token)
        }
        val json = payload.toString()
        val byteArray = json.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(byteArray, (Base64.NO_WRAP or Base64.URL_SAFE))
    }

    /**
     * Appends app_auth_token to the URL, or returns it unchanged for a null or blank token. For
     * example, "h/a.m3u8" becomes "h/a.m3u8?app_auth_token=T", and "h/a?x=1" becomes
     * "h/a?x=1&app_auth_token=T".
     */
    fun String.buildMdlUrlWithToken(token: String?): String {
        var url = this
        if (token != null && !token.isBlank()) {
            if (url.indexOf('?') < 0) {
                url += "?"
            }
            // The "&" is only added when the URL doesn't already end in a separator, so "h/a?" and
            // "h/a?x=1&" get no doubled separator.
            if (!url.endsWith("&") && !url.endsWith("?")) {
                url += "&"
            }
            url += "app_auth_token=$token"
        }
        return url
    }

    fun buildV1Key(url: String, lordeRexId: String, episodeOrder: Int): String {
        val fileName = urlToFileName(url)
        // For id "abc", order 3, URL ".../ep3.m3u8" and account "u1", this gives
        // "v1_abc_3_ep3_u1", which parseCacheKey reads back as a V1CacheKey.
        return "v1_${lordeRexId}_${episodeOrder}_$fileName${"_${requireAccount().name}"}"
    }

    fun buildV2Key(url: String, lordeRexId: String, episodeOrder: Int, codec: String, definition: String): String {
        val fileName = urlToFileName(url)
        // Codec and definition come after the account name as fields 5 and 6, the order that the
        // "v2" branch of parseCacheKey reads.
        return "v2_${lordeRexId}_${episodeOrder}_${fileName}_${requireAccount().name}_${codec}_${definition}"
    }

    /**
     * Holds only the URL stem, so it doesn't depend on the account; getScreentextFile uses it as a
     * file name.
     */
    fun buildStreamKey(url: String): String {
        val fileName = urlToFileName(url)
        return "st1_$fileName"
    }

    fun buildSubtitleKey(subtitleUrl: String): String {
        val fileName = urlToFileName(subtitleUrl)
        return "s1_$fileName"
    }

    /**
     * A URL not starting with "http" gets only its stem, with no prefix. An absolute URL becomes
     * "t1_stem_playlistKey", such as "t1_seg5_v1_abc_3_ep3_u1".
     */
    fun buildSegmentKey(tsUrl: String, m3u8CacheKey: String): String {
        return if (!tsUrl.startsWith("http")) {
            urlToFileName(tsUrl)
        } else {
            val fileName = urlToFileName(tsUrl)
            "t1_${fileName}_$m3u8CacheKey"
        }
    }

    fun extractKeyUri(m3u8Content: String): String? {
        // Captures the quoted URI of the first EXT-X-KEY tag in an HLS playlist. The lazy groups
        // stop at the first closing quote.
        val pattern = Pattern.compile("EXT-X-KEY:.*?URI=\"(.*?)\"")
        val matcher = pattern.matcher(m3u8Content)
        return if (matcher.find()) matcher.group(1) else null
    }

    /**
     * Only builds the path inside the screentext folder; the file itself is not created here.
     */
    fun getScreentextFile(url: String): File {
        val fileName = buildStreamKey(url)
        return File(getScreentextDir(), fileName)
    }

    fun getSubtitleFile(url: String): File {
        val fileName = buildSubtitleKey(url)
        return File(getSubtitlesDir(), fileName)
    }

    /**
     * Chooses the key type by the first "_" field. Missing fields become "" and a missing or
     * non-numeric episode order becomes 0, so the call doesn't fail on short input.
     */
    fun parseCacheKey(cacheKey: String): CacheKey? {
        val keys = cacheKey.split("_")
        return when (keys.getOrNull(0)) {
            "v2" -> {
                V2CacheKey(
                    lordeRexId = keys.getOrNull(1) ?: "",
                    episodeOrder = keys.getOrNull(2)?.toIntOrNull() ?: 0,
                    m3u8UrlHash = keys.getOrNull(3) ?: "",
                    usr = keys.getOrNull(4) ?: "",
                    codec = keys.getOrNull(5) ?: "",
                    definition = keys.getOrNull(6) ?: "",
                )
            }

            "v1" -> {
                V1CacheKey(
                    lordeRexId = keys.getOrNull(1) ?: "",
                    episodeOrder = keys.getOrNull(2)?.toIntOrNull() ?: 0,
                    m3u8UrlHash = keys.getOrNull(3) ?: "",
                    usr = keys.getOrNull(4) ?: "",
                )
            }

            "t1" -> {
                val tsUrlHash = keys.getOrNull(1) ?: ""
                // skip "t1_", the ts hash and the following "_" to get the wrapped key
                val nextKey = cacheKey.substring(tsUrlHash.length + 4)
                // If the wrapped key doesn't parse, the whole t1 key yields null. For example,
                // "t1_seg5_v1_abc_3_ep3_u1" gives a SegmentCacheKey over V1CacheKey("abc", 3) with
                // hash "seg5".
                parseCacheKey(nextKey)?.let {
                    SegmentCacheKey(it, tsUrlHash)
                }
            }

            else -> {
                // Keys without a prefix are told apart only by their field count. For example,
                // "abc_3_h264_720p" has four fields and becomes a CodecDefinitionCacheKey.
                if (keys.size == 2) {
                    BasicCacheKey(
                        lordeRexId = keys.getOrNull(0) ?: "",
                        episodeOrder = keys.getOrNull(1)?.toIntOrNull() ?: 0,
                    )
                } else if (keys.size == 4) {
                    CodecDefinitionCacheKey(
                        lordeRexId = keys.getOrNull(0) ?: "",
                        episodeOrder = keys.getOrNull(1)?.toIntOrNull() ?: 0,
                        codec = keys.getOrNull(2) ?: "",
                        definition = keys.getOrNull(3) ?: "",
                    )
                } else if (keys.size == 3) {
                    SegmentCacheKey(
                        BasicCacheKey(
                            lordeRexId = keys.getOrNull(0) ?: "",
                            episodeOrder = keys.getOrNull(1)?.toIntOrNull() ?: 0,
                        ),
                        tsUrlHash = keys.getOrNull(2) ?: ""
                    )
                } else if (keys.size == 5) {
                    // Five fields read as a codec and definition key followed by a segment hash.
                    SegmentCacheKey(
                        base = CodecDefinitionCacheKey(
                            lordeRexId = keys.getOrNull(0) ?: "",
                            episodeOrder = keys.getOrNull(1)?.toIntOrNull() ?: 0,
                            codec = keys.getOrNull(2) ?: "",
                            definition = keys.getOrNull(3) ?: "",
                        ),
                        tsUrlHash = keys.getOrNull(4) ?: ""
                    )
                } else {
                    // Any other field count that reaches this branch, such as 1 or more than 5, is
                    // not recognised.
                    null
                }
            }
        }
    }
}
