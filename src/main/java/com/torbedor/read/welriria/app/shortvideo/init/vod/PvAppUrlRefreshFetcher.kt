/*
 * Refreshes expired playback URLs for the video player by requesting one episode again from the
 * remote repository and building a fresh tokenized URL from it. fetch parses the request's cache
 * key and launches a coroutine on a shared IO scope. It picks the URL variant the key asks for
 * (codec and definition, H.265, or default) and reports the result through the callback. For
 * segment keys it also downloads the playlist, keeps it for two minutes in a map shared by all
 * instances, and returns either the matching segment line or the extracted key URI. After each
 * attempt that is not cancelled, it emits the series and episode pair to the player's series flow.
 */
package com.torbedor.read.welriria.app.shortvideo.init.vod

import android.net.Uri
import app.cache.key.CacheKeys
import app.cache.key.CodecCacheKey
import app.cache.key.SegmentCacheKey
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.service.PlayerProvider
import com.bytedance.playerkit.player.volcengine.VolcSourceRefreshStrategy
import com.torbedor.read.welriria.PvLOG
import analytics.isH265HardwareEnabled
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PvAppUrlRefreshFetcher : VolcSourceRefreshStrategy.VolcUrlRefreshFetcher {

    companion object {
        /**
         * Shared by all fetcher instances; each launched job is reachable only through the
         * fetchJob of the instance that started it.
         */
        private val scope = CoroutineScope(Dispatchers.IO)
        /**
         * Keyed by the string from buildV1Key or buildV2Key. Entries are never removed here; a
         * stale entry is only replaced after a new download succeeds.
         */
        private val m3u8Cache = ConcurrentHashMap<String, PvM3u8CacheEntry>()

        // 缓存m3u8文件内容，用于节省网络请求。缓存过期时间：2min
        private data class PvM3u8CacheEntry(
            val content: String,
            val expireAt: Long,
        )
    }

    /**
     * Each create call returns a new instance, so every fetcher has its own fetchJob.
     */
    class UrlRefreshFetcherFactory : VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.Factory {
        override fun create(): PvAppUrlRefreshFetcher =
            PvAppUrlRefreshFetcher()
    }

    /**
     * Returns null when parsing throws or the query lacks app_auth_token. fetch uses this result
     * to choose between segment-line lookup and key-URI extraction.
     */
    private fun appAuthTokenOf(url: String): String? = runCatching {
        val uri = Uri.parse(url)
        val token = uri.getQueryParameter("app_auth_token")
        return@runCatching token
    }.getOrNull()

    /**
     * Reads "ts" from the query, otherwise the second path segment, as epoch seconds and converts
     * it to milliseconds; for example, ts=1700000000 becomes 1700000000000. A missing or
     * non-numeric value falls back to now plus 7200000 ms, which is two hours.
     */
    private fun expireTimeOf(url: String): Long {
        return runCatching {
            val uri = Uri.parse(url)
            val ts = uri.getQueryParameter("ts") ?: uri.pathSegments.getOrNull(1)
            val expireTime = ts?.toLong()?.times(1000)
            return@runCatching expireTime
        }.getOrNull() ?: (System.currentTimeMillis() + 7200_000)
    }

    /**
     * Holds only the latest launch: a second fetch overwrites it, so cancel stops only the most
     * recent job.
     */
    private var fetchJob: Job? = null

    override fun cancel() {
        fetchJob?.cancel()
        fetchJob = null
    }

    override fun fetch(
        request: VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.VolcUrlRequest,
        callback: VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.Callback,
    ) {
        // An unparseable key fails synchronously on the caller's thread, and no coroutine is
        // started.
        val cacheKey = CacheKeys.parseCacheKey(request.cacheKey) ?: run {
            callback.onError(-1, "根据cacheKey：${request.cacheKey}，无法解析出剧集order")
            return
        }
        PvLOG.logError(
            "PvAppUrlRefreshFetcher",
            "【${cacheKey.lordeRexId}】【${cacheKey.episodeOrder}】url:${request.url},mediaId:${request.mediaId},cacheKey:${request.cacheKey}"
        )
        fetchJob = scope.launch {
            val result = runCatching {
                val lordeRexEpisodes = PvLordeRexEpisodesRepo.PvRemote().fetchEpisodes(
                    lordeRexId = cacheKey.lordeRexId,
                    startOrder = cacheKey.episodeOrder,
                    endOrder = cacheKey.episodeOrder,
                    false,
                )
                // Requests a range of exactly one episode. An empty list or a mismatched order
                // yields null, which later surfaces as a blank-URL error rather than a failure.
                return@runCatching lordeRexEpisodes.episodes.firstOrNull()?.takeIf { it.order == cacheKey.episodeOrder }
            }
            result.onSuccess { episode ->
                val segmentCacheKey = cacheKey as? SegmentCacheKey
                // A segment key wraps a base key, and URL selection uses that base, so codec and
                // definition come from it.
                val key = segmentCacheKey?.base ?: cacheKey
                // A codec key needs both codec and definition to match. Otherwise the H.265 URL is
                // used only when the flag returns the string "true".
                val newUrl = when {
                    key is CodecCacheKey -> episode?.playUrlList?.firstOrNull {
                        it.codec == key.codec && it.definition == key.definition
                    }?.playUrl

                    isH265HardwareEnabled() == "true" -> episode?.playUrl265
                    else -> episode?.playUrl
                }
                // The episode's DRM token takes precedence; otherwise the token in the old request
                // URL is reused, so the refreshed URL keeps its auth.
                val valueNew = newUrl?.let { url ->
                    val appAuthToken = episode?.authDrm?.let {
                        CacheKeys.buildAuthToken(it.token)
                    } ?: appAuthTokenOf(request.url)
                    CacheKeys.run { url.buildMdlUrlWithToken(appAuthToken) }
                }
                PvLOG.logDebug(
                    "PvAppUrlRefreshFetcher",
                    "【${cacheKey.lordeRexId}】【${cacheKey.episodeOrder}】新的url：$valueNew"
                )
                // Plain keys get the new URL directly, with its expiry read from that URL's own
                // ts.
                if (segmentCacheKey == null) {
                    if (!valueNew.isNullOrBlank()) {
                        callback.onSuccess(
                            VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.VolcUrlResult(
                                valueNew,
                                expireTimeOf(valueNew),
                            )
                        )
                    } else {
                        callback.onError(-1, "url isNullOrBlank")
                    }
                } else {
                    if (!valueNew.isNullOrEmpty()) {
                        val m3u8Url = valueNew
                        val m3u8CacheKey: String = when {
                            key is CodecCacheKey ->
                                CacheKeys.buildV2Key(m3u8Url, key.lordeRexId, key.episodeOrder, key.codec, key.definition)

                            else ->
                                CacheKeys.buildV1Key(m3u8Url, key.lordeRexId, key.episodeOrder)
                        }
                        val okHttpJob = runCatching {
                            val now = System.currentTimeMillis()
                            // An entry whose expireAt is not after now counts as a miss and
                            // triggers a new download.
                            var cachedResponse = m3u8Cache[m3u8CacheKey]?.takeIf { now < it.expireAt }?.content
                            if (cachedResponse == null) {
                                val response = getFetcher().fetch { setUrl(m3u8Url) }
                                val code = response.code
                                // Any status of 400 or above becomes a PvHttpResponseException
                                // carrying that code, which is handled in onFailure below.
                                if (code >= 400) {
                                    throw PvHttpResponseException(code, "http code == $code").attachResponse(response)
                                }
                                val body = response.body.string
                                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
                                cachedResponse = body
                                // 缓存m3u8，过期时间2分钟
                                m3u8Cache[m3u8CacheKey] = PvM3u8CacheEntry(cachedResponse, now + 120_000)
                            }
                            cachedResponse
                        }
                        // Cancellation is rethrown so that the coroutine stops. HTTP exceptions
                        // report their own code, and any other error reports -1.
                        okHttpJob.onFailure { new ->
                            if (new is CancellationException) throw new
                            if (new is PvHttpException) {
                                callback.onError(new.code, new.message ?: new::class.java.simpleName)
                            } else {
                                callback.onError(-1, new.message ?: "未知错误")
                            }
                        }.onSuccess {
                            // The branch depends on the token in the original request URL, not on
                            // valueNew.
                            if (appAuthTokenOf(request.url).isNullOrEmpty()) {
                                // 非加密场景，获取m3u8内的ts地址
                                val line = it.split("\n").firstOrNull { line ->
                                    line.contains(segmentCacheKey.tsUrlHash)
                                }
                                if (!line.isNullOrBlank()) {
                                    val tsUrl: String = when {
                                        line.startsWith("/") -> {
                                            val uri = Uri.parse(valueNew)
                                            "${uri.scheme}://${uri.host}${line.trim()}"
                                        }

                                        else -> line.trim()
                                    }
                                    PvLOG.logDebug(
                                        "PvAppUrlRefreshFetcher",
                                        "【${segmentCacheKey.lordeRexId}】【${segmentCacheKey.episodeOrder}】新的ts url：$tsUrl"
                                    )
                                    callback.onSuccess(
                                        VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.VolcUrlResult(
                                            tsUrl,
                                            expireTimeOf(tsUrl),
                                        )
                                    )
                                } else {
                                    callback.onError(-1, "m3u8中无法找到对应的ts行")
                                }
                            } else {
                                // With a token present, the segment is not looked up. Instead, the
                                // key URI extracted from the playlist is returned.
                                val nextUrl = CacheKeys.extractKeyUri(it)
                                if (!nextUrl.isNullOrBlank()) {
                                    PvLOG.logDebug(
                                        "PvAppUrlRefreshFetcher",
                                        "【${segmentCacheKey.lordeRexId}】【${segmentCacheKey.episodeOrder}】新的xKey url：$nextUrl"
                                    )
                                    // The expiry comes from the playlist URL rather than from the
                                    // key URI.
                                    callback.onSuccess(
                                        VolcSourceRefreshStrategy.VolcUrlRefreshFetcher.VolcUrlResult(
                                            nextUrl,
                                            expireTimeOf(m3u8Url),
                                        )
                                    )
                                } else {
                                    // The message includes at most the first 300 characters of the
                                    // playlist to help diagnosis.
                                    callback.onError(
                                        -1,
                                        "未能匹配到加密密钥的地址:${
                                            it.take(300)
                                        }..."
                                    )
                                }
                            }
                        }
                    } else {
                        callback.onError(-1, "url isNullOrBlank")
                    }
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Reached when the episode request throws. Codes are reported the same way as
                // playlist download failures.
                if (error is PvHttpException) {
                    callback.onError(error.code, error.message ?: error::class.java.simpleName)
                } else {
                    callback.onError(-1, error.message ?: "未知错误")
                }
            }
            // Runs after both success and failure, but is skipped when a cancellation is rethrown
            // above. Nothing is emitted if no player is present.
            PlayerProvider.getPlayer()?.getSeriesFlow()?.emit(cacheKey.lordeRexId to cacheKey.episodeOrder)
        }
    }
}
