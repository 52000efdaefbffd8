/*
 * Wraps one episode of a series as a playable item. On construction it converts the episode's play
 * URL entries into tracks, then builds a player MediaSource from them with headers, config extras
 * and subtitles. Initialization depends on order: the DRM token holder must exist before tracks,
 * and tracks before mediaSource, because each initializer reads the earlier ones. When no track
 * has a URL, a single fallback track is made from the episode's plain or H265 play URL. The report
 * methods copy episode and series ids and names into analytics JSON.
 */
package app.unlock

import app.InstallSourceUtil
import app.ToastUtil
import app.cache.key.CacheKeys
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.vod.scene.data.model.createVolcConfig
import com.torbedor.read.welriria.app.vod.scene.data.model.createAbrQualityConfig
import analytics.isH265HardwareEnabled
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import app.identity2.Identifiable
import app.identity2.PlayableVideo
import org.json.JSONObject
import app.track.putIfAbsent

/**
 * Both tracks and mediaSource are built eagerly in the constructor. The episode defaults to the
 * first entry of lordeRex.episodes, which throws if that list is empty.
 */
data class PvLordeRexEpisodeVodUI(
    val lordeRex: PvLordeRex,
    val episode: PvLordeRex.PvEpisode = lordeRex.episodes.first(),
    val scene: String = "short",
) : PlayableVideo, EpisodeIdentity {

    override val uuid: String by Identifiable.createUuidDelegate()

    // 需在 tracks、mediaSource 之前初始化，二者初始化时会读取 drmToken
    private val lazyDrmToken: Lazy<String?> = lazy {
        // Property initializers run in declaration order, so placing this below tracks would leave
        // it null when toTrack reads drmToken. With no authDrm, the token is null.
        episode.authDrm?.let { CacheKeys.buildAuthToken(it.token) }
    }

    override val lordeRexId: String
        get() = lordeRex.seriesId

    val seriesId: String get() = lordeRexId

    override val episodeOrder: Int
        get() = episode.order

    /**
     * toTrack receives this object while it is still being constructed; it only reads episode, the
     * ids and drmToken, which are ready at this point.
     */
    val tracks: List<Track> =
        episode.playUrlList.orEmpty().mapNotNull { it.toTrack(this) }

    override val mediaSource: MediaSource = run {
        MediaSource(episode.episodeId, 0).apply {
            putExtra("scene", scene)
            setCoverUrl(episode.cover)
            setDuration(episode.duration.toLong())
            val volcConfig = createVolcConfig()
            volcConfig.enableSubtitle = !episode.subtitleList.isNullOrEmpty()
            volcConfig.qualityConfig?.abrQualityConfig = createAbrQualityConfig()
            volcConfig.enableHlsCustomKey = !drmToken.isNullOrEmpty()
            putExtra("extra_volc_config", volcConfig)
            setHeaders(
                hashMapOf(
                    "usr" to requireAccount().name,
                    "X-SpeedTest-TimeInternal" to "500",
                )
            )
            putExtra(EXTRA_SHORT_SERIES_ID, lordeRex.seriesId)
            putExtra(EXTRA_EPISODE_ORDER, episodeOrder)
            putExtra(EXTRA_EPISODE_DEBUG, episode.authDrm)
            // Tracks whose playUrl was empty carry an empty url and are dropped here.
            val playableTracks = this@PvLordeRexEpisodeVodUI.tracks.filter { !it.url.isNullOrEmpty() }
            if (playableTracks.isEmpty()) {
                // 没有可用的 track 时，使用剧集播放地址兜底
                val trackUrl = runCatching { CacheKeys.run { playUrl.buildMdlUrlWithToken(drmToken) } }.getOrNull()
                if (!trackUrl.isNullOrEmpty()) {
                    setTracks(arrayListOf(Track().apply {
                        trackType = 1
                        url = trackUrl
                        setFileHash(CacheKeys.buildV1Key(playUrl, lordeRexId, episodeOrder))
                    }))
                }
            } else {
                // This uses the same mapping as Track.format in toTrack: "HLS" gives 2, "mp4"
                // gives 0, and anything else gives 1.
                mediaProtocol = when {
                    episode.playFormat.equals("hls", ignoreCase = true) -> 2
                    episode.playFormat.equals("mp4", ignoreCase = true) -> 0
                    else -> 1
                }
                mediaType = 0
                setSupportABR(true)
                setTracks(playableTracks)
            }
            // Unqualified this is the MediaSource here, so the log shows whichever tracks were
            // actually set, including the fallback track.
            this.tracks?.forEach {
                PvLOG.logDebug(
                    TAG,
                    "【$scene】【$lordeRexId】【$episodeOrder】【${it.quality?.qualityDesc}】播放地址：${it.url}"
                )
            }
            if (InstallSourceUtil.sourceResolved &&
                lordeRexId == "100000640007" &&
                drmToken.isNullOrEmpty()
            ) {
                ToastUtil.showText("【$episodeOrder】异常异常，没有给 drmToken，触发位置：${lordeRex.from}")
            }
            val subtitleList = episode.subtitleList
            if (!subtitleList.isNullOrEmpty()) {
                val subtitles = subtitleList.map { subtitleInfo ->
                    Subtitle().apply {
                        val subtitleFile = CacheKeys.getSubtitleFile(subtitleInfo.url)
                        // A downloaded copy is used only if it exists, is a regular file and is
                        // non-empty; otherwise the remote url is played.
                        if (subtitleFile.exists() && subtitleFile.isFile && subtitleFile.length() > 0) {
                            url = subtitleFile.absolutePath
                            if (InstallSourceUtil.sourceResolved) {
                                PvLOG.logDebug(
                                    TAG,
                                    "【下载】【字幕】【$lordeRexId】【$episodeOrder】【${subtitleInfo.displayLanguage}】字幕使用下载后的文件：${subtitleFile.absolutePath}"
                                )
                            }
                        } else {
                            url = subtitleInfo.url
                        }
                        setLanguageId(subtitleInfo.languageId)
                        language = subtitleInfo.language
                        format = subtitleInfo.format
                        subtitleId = subtitleInfo.subId
                        subtitleDesc = subtitleInfo.displayLanguage
                        // The key comes from the remote url even when the local file is used, so
                        // both paths share one cache key.
                        cacheKey = CacheKeys.buildSubtitleKey(subtitleInfo.url)
                    }
                }
                setSubtitles(subtitles)
            }
        }
    }

    /**
     * The token is built on first read and then reused.
     */
    val drmToken: String? get() = lazyDrmToken.value

    val playUrl: String
        get() {
            // This is evaluated on each access rather than stored.
            return if (isH265HardwareEnabled() == "true") episode.playUrl265 else episode.playUrl
        }

    /** 解锁时的上报参数 */
    fun reportUnlock(params: JSONObject?) {
        // A null params does nothing. Each value goes through the imported putIfAbsent, and the
        // episode name key receives the episode order as text.
        params?.apply {
            putIfAbsent(KEY_UNLOCK_TYPE, episode.unlockType)
            putIfAbsent(KEY_EPISODE_ID, episode.episodeId)
            putIfAbsent(KEY_EPISODE_NAME, episode.order.toString())
            putIfAbsent(KEY_SHORT_SERIES_ID, lordeRex.seriesId)
            putIfAbsent(KEY_SHORT_SERIES_NAME, lordeRex.seriesName)
        }
    }

    /** 上报基础参数：剧集 id 和短剧 id */
    fun reportBasicParams(params: JSONObject?) {
        params?.apply {
            putIfAbsent(KEY_EPISODE_ID, episode.episodeId)
            putIfAbsent(KEY_SHORT_SERIES_ID, lordeRex.seriesId)
        }
    }

    /** 上报剧集与短剧的 id 和名称 */
    fun reportDetailParams(params: JSONObject?) {
        params?.apply {
            putIfAbsent(KEY_EPISODE_ID, episode.episodeId)
            putIfAbsent(KEY_EPISODE_NAME, episode.order.toString())
            putIfAbsent(KEY_SHORT_SERIES_ID, lordeRex.seriesId)
            putIfAbsent(KEY_SHORT_SERIES_NAME, lordeRex.seriesName)
        }
    }

    fun isSeriesCompleted(): Boolean = lordeRex.videoOrientation == 2

    /** 按短剧 id 和集数判断是否为同一集 */
    fun isSameEpisode(episodeUI: EpisodeIdentity): Boolean =
        lordeRexId == episodeUI.lordeRexId && episodeOrder == episodeUI.episodeOrder

    /**
     * The EXTRA_ keys label MediaSource extras set during construction, and the KEY_ keys name
     * fields in the report JSON.
     */
    companion object {
        const val EXTRA_SHORT_SERIES_ID = "short_series_id"
        const val EXTRA_EPISODE_ORDER = "episode_order"
        const val EXTRA_EPISODE_DEBUG = "episode_drm"

        const val TAG = "PvLordeRexEpisodeVodUI"

        const val KEY_UNLOCK_TYPE = "unlock_type"
        const val KEY_EPISODE_ID = "juji_id"
        const val KEY_EPISODE_NAME = "juji_name"
        const val KEY_SHORT_SERIES_ID = "duanju_id"
        const val KEY_SHORT_SERIES_NAME = "duanju_name"
    }
}

typealias LordeRexEpisodeVodUI = PvLordeRexEpisodeVodUI
