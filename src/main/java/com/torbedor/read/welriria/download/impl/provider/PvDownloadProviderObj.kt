/*
 * Implements the download provider as a singleton that connects callers to the episode task
 * manager, the user-series repository and a storage-space state flow. Starting a download saves
 * the series first, then builds one task per requested episode. Each task uses the play URL entry
 * that matches the requested resolution, with a v2 cache key, or falls back to the episode URL
 * with a v1 key. Storage figures come from StatFs on the cache directory: they are computed when
 * the object is created and refreshed by updateStorageInfo on a background scope. Series
 * observation follows the account session and switches the repository query whenever the user id
 * changes.
 */
package com.torbedor.read.welriria.download.impl.provider

import android.os.StatFs
import android.os.SystemClock
import app.AppLaunchInfo
import app.cache.key.CacheKeys
import app.download.trace.PvDownloadStorageCalcFailedTrace
import app.download.trace.PvDownloadTaskCreateFailedTrace
import app.download2.parseQualityHeight
import error.ErrorReporter
import app.model.DownloadState
import app.model.DownloadTaskInfo
import com.ss.ttvideoengine.download.DownloadURLTask
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.download.impl.db.repository.PvUserSeriesRepository
import com.torbedor.read.welriria.download.impl.service.PvLordeRexEpisodeDownloadTask
import com.torbedor.read.welriria.download.impl.service.PvVolcDownloadManager
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import download.provider.DownloadProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ixdatra.episode.LordeRexWithUsr

object PvDownloadProviderObj : DownloadProvider {

    /** 上次更新存储信息的时间戳（毫秒，使用 SystemClock.uptimeMillis） */
    var lastUpdateMillis: Long = 0L
        /**
         * Only computeStorageInfo writes this, and only after a successful StatFs read, so a
         * failed read leaves the previous value or 0.
         */
        private set

    /**
     * Initialisers run in declaration order, so lastUpdateMillis is already 0L when this first
     * computation stamps it rather than being reset afterwards; the StatFs call happens on
     * whichever thread first touches the object.
     */
    private val storageInfoFlow = MutableStateFlow(computeStorageInfo())

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later updateStorageInfo
     * launches still run.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * 计算内部存储空间信息
     * @return DownloadState 包含可用空间和总空间
     */
    private fun computeStorageInfo(): DownloadState {
        try {
            val context = AppLaunchInfo.application
            // No context gives the same (0, 0) result as the catch block below.
            if (context == null) {
                PvLOG.logWarn("PvDownloadProviderObj", "Context 为空，返回默认存储信息")
                return DownloadState(0L, 0L)
            }

            // 获取内部存储目录
            val storagePath = context.cacheDir.absolutePath
            val statFs = StatFs(storagePath)

            val totalBytes = statFs.getTotalBytes()

            // Available bytes counts only blocks usable by the app, which can be fewer than the
            // free blocks.
            val usableBytes = statFs.getAvailableBytes()

            // 更新最后更新时间
            lastUpdateMillis = SystemClock.uptimeMillis()

            return DownloadState(usableBytes, totalBytes)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvDownloadProviderObj", "计算存储空间信息失败", e)
            // The message is cut to 200 characters; when it is null, the exception's simple class
            // name is reported instead.
            ErrorReporter.report(
                PvDownloadStorageCalcFailedTrace(
                    errorMsg = e.message?.take(200) ?: e.javaClass.simpleName
                )
            )
            return DownloadState(0L, 0L)
        }
    }

    override suspend fun loadEpisodes(): List<DownloadTaskInfo> {
        return PvVolcDownloadManager.getAllTasks()
    }

    override suspend fun addToDownloads(lordeRex: PvLordeRex) {
        PvUserSeriesRepository.saveLordeRex(lordeRex)
    }

    /**
     * 构建单集下载任务。
     *
     * @return 创建失败返回 null（原因通过 DownloadTaskCreateFailedTrace 上报）
     */
    suspend fun createLordeRexEpisodeDownloadTask(
        lordeRex: PvLordeRex,
        episode: PvLordeRex.PvEpisode,
        qualityRes: Int,
        languageId: Int,
        createTime: Long,
        create: Boolean,
    ): PvLordeRexEpisodeDownloadTask? {
        // A null list or no matching height leaves quality null; for example, qualityRes 720 with
        // only 1080 entries falls back to episode.playUrl below.
        val quality = episode.playUrlList?.find { playUrlInfo ->
            playUrlInfo.definition.parseQualityHeight() == qualityRes
        }
        // Without authDrm the token stays null and is passed to the URL builder as is.
        val authToken = episode.authDrm?.let { CacheKeys.buildAuthToken(it.token) }
        // -1 marks an unknown size when no entry matched; the same value goes into the description
        // key and the task.
        val quality10Bit = quality?.size ?: -1L
        // The encoded description is passed to createUrlTask as its last argument.
        val key = PvLordeRexEpisodeDownloadTask.encodeTaskDescription(
            lordeRex = lordeRex,
            episode = episode,
            qualityRes = qualityRes,
            languageId = languageId,
            totalSize = quality10Bit,
            createTime = createTime,
        )
        // 有匹配清晰度时用该清晰度的播放地址和 v2 缓存 key，否则用剧集播放地址和 v1 缓存 key
        val task = if (quality != null) {
            val url = CacheKeys.run { quality.playUrl.buildMdlUrlWithToken(authToken) }
            val cacheKey = CacheKeys.buildV2Key(
                url = quality.playUrl,
                lordeRexId = lordeRex.seriesId,
                episodeOrder = episode.order,
                codec = quality.codec,
                definition = quality.definition,
            )
            PvVolcDownloadManager.createUrlTask(url, cacheKey, episode.episodeId, key)
        } else {
            val url = CacheKeys.run { episode.playUrl.buildMdlUrlWithToken(authToken) }
            val cacheKey = CacheKeys.buildV1Key(episode.playUrl, lordeRex.seriesId, episode.order)
            PvVolcDownloadManager.createUrlTask(url, cacheKey, episode.episodeId, key)
        }
        if (task == null) {
            // Rebuilds the same v2 or v1 key chosen above, so the report names the key that was
            // actually used.
            val cacheKey = quality?.let {
                CacheKeys.buildV2Key(
                    url = quality.playUrl,
                    lordeRexId = lordeRex.seriesId,
                    episodeOrder = episode.order,
                    codec = quality.codec,
                    definition = quality.definition,
                )
            } ?: CacheKeys.buildV1Key(episode.playUrl, lordeRex.seriesId, episode.order)
            ErrorReporter.report(
                PvDownloadTaskCreateFailedTrace(
                    key = cacheKey,
                    lordeRexId = lordeRex.seriesId,
                    episodeOrder = episode.order,
                    reason = "火山创建下载任务时候，返回了一个null的任务"
                )
            )
            return null
        }
        task.setIsHlsStandardEncrypt(true)
        // A null series name becomes an empty string; needsCreate is true when called from
        // startDownload.
        return PvLordeRexEpisodeDownloadTask(
            lordeRexId = lordeRex.seriesId,
            episodeOrder = episode.order,
            qualityRes = qualityRes,
            languageId = languageId,
            createTime = createTime,
            usr = requireAccount().name,
            totalSize = quality10Bit,
            lordeRexName = lordeRex.seriesName ?: "",
            episodeId = episode.episodeId,
            downloadUrlTask = task,
            needsCreate = create
        )
    }

    /**
     * 异步更新存储信息
     */
    fun updateStorageInfo() {
        // Each call launches its own coroutine, so overlapping calls can finish in any order and
        // the last one to finish sets the value.
        scope.launch(Dispatchers.Default) {
            storageInfoFlow.value = computeStorageInfo()
        }
    }


    /**
     * flatMapLatest drops the previous user's repository flow when the session id changes; an
     * empty id yields an empty list, and null lists become empty.
     */
    override fun observeSeries(): Flow<List<PvLordeRex>> =
        requireAccount().observeSession().flatMapLatest { userId ->
            if (userId.isEmpty()) flowOf(emptyList())
            else PvUserSeriesRepository.observeUserLordeRexList(userId)
        }.map { list ->
            list.orEmpty().map { LordeRexWithUsr.run { it.toPvLordeRex() } }
        }


    override fun observeTasks(): StateFlow<DownloadState> {
        // Values change only through updateStorageInfo; callers get a read-only view.
        return storageInfoFlow.asStateFlow()
    }

    override suspend fun isDownloaded(
        lordeRexId: String,
        userId: String
    ): Boolean {
        return PvUserSeriesRepository.hasOfflineLordeRex(lordeRexId, userId)
    }

    override suspend fun getEpisode(
        lordeRexId: String,
        episodeOrder: Int
    ): DownloadTaskInfo? {
       return PvVolcDownloadManager.findEpisodeTask(lordeRexId, episodeOrder)
    }

    override suspend fun startDownload(
        lordeRex: PvLordeRex,
        episodeOrders: List<Int>,
        qualityRes: Int,
        languageId: Int
    ): List<DownloadTaskInfo> {
        // The series is saved before any task is built, so it stays stored even if every task
        // fails.
        PvUserSeriesRepository.saveLordeRex(lordeRex)
        // For duplicate orders associateBy keeps the last episode; all tasks in one batch share
        // createTime.
        val episodeMap = lordeRex.episodes.associateBy { it.order }
        val createTime = System.currentTimeMillis()
        // Orders missing from the series and failed creations are both dropped; for example,
        // orders [1, 2, 9] with episodes 1 to 5 and a failure on 2 returns only the task for 1.
        return episodeOrders.mapNotNull { order ->
            episodeMap[order]?.let { episode ->
                createLordeRexEpisodeDownloadTask(lordeRex, episode, qualityRes, languageId, createTime, true)
            }
        }
    }

    override fun observeEpisodes(): Flow<List<DownloadTaskInfo>> {
        // Unlike loadEpisodes, which returns a single snapshot, this streams task lists from the
        // same manager.
        return PvVolcDownloadManager.getAllTasksFlow()
    }

    override suspend fun getSeriesRange(
        lordeRexId: String,
        startOrder: Int,
        endOrder: Int,
        userId: String
    ): PvLordeRex? {
        // An empty user id returns null without querying the repository.
        if (userId.isEmpty()) {
            return null
        }
        return PvUserSeriesRepository.getOfflineLordeRex(
            lordeRexId = lordeRexId,
            startOrder = startOrder,
            endOrder = endOrder,
            usr = userId
        )
    }

}
