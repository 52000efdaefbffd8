/*
 * Bridges a video-engine Downloader to app-level download state: a listener registered when the
 * object initialises turns engine callbacks into per-key status and progress StateFlows, plus one
 * map of decoded episode tasks held in a StateFlow. `init(context)` starts `loadAllTasks`, and the
 * suspending queries wait on a one-shot load signal that the load callback completes, so they
 * never read the map before the first full load. All writes to the task map replace the whole map
 * under a lock on its flow, so collectors always see a complete snapshot. Status changes are
 * reported as tracking events, and deletions decide which subtitle, series and user-series data to
 * remove.
 */
package com.torbedor.read.welriria.download.impl.service

import android.content.Context
import android.os.SystemClock
import app.download.getDownloadStatus
import app.download.getStatusName
import app.download.trace.PvDownloadCompleteTrace
import app.download.trace.PvDownloadInitFailedTrace
import app.download.trace.PvDownloadStateChangedTrace
import app.model.DownloadTaskInfo
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.ss.ttvideoengine.download.DownloadTask
import com.ss.ttvideoengine.download.DownloadURLTask
import com.ss.ttvideoengine.download.Downloader
import com.ss.ttvideoengine.download.IDownloaderListener
import com.ss.ttvideoengine.utils.Error
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.download.impl.db.repository.PvUserSeriesRepository
import com.torbedor.read.welriria.download.impl.provider.PvDownloadProviderObj
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject
import techreport.ErrorReporter

/**
 * Being an object, the init block at the bottom runs on first access, so calling `init(context)`
 * always registers the listener before `loadAllTasks` can fire callbacks.
 */
object PvVolcDownloadManager : Trackable {

    /**
     * Holds decoded tasks keyed by DownloadURLTask.key. It is replaced, never mutated in place, so
     * a value read once stays consistent.
     */
    private val episodeTasksFlow = MutableStateFlow<Map<String, PvLordeRexEpisodeDownloadTask>>(emptyMap())

    /**
     * Holds one status flow per task key, created lazily and kept across collectors so they all
     * share the same instance.
     */
    private val statusFlows = ConcurrentHashMap<String, MutableStateFlow<PvIDownloadTask.PvStatus>>()
    /**
     * Holds one progress flow per task key. The success and cancel paths drop the entry, so a
     * later request reseeds it from the task.
     */
    private val progressFlows = ConcurrentHashMap<String, MutableStateFlow<PvIDownloadTask.PvProgress>>()

    /**
     * Is completed exactly once per load, on success or failure, so waiters never hang on a failed
     * load.
     */
    @Volatile
    private var loadSignal = CompletableDeferred<Unit>()

    private suspend inline fun awaitLoadSignal() = loadSignal.await()
    private fun completeLoadSignal() {
        // Locks on the object, not on episodeTasksFlow, so completing the signal never contends
        // with map writers.
        synchronized(this@PvVolcDownloadManager) {
            if (!loadSignal.isCompleted) {
                loadSignal.complete(Unit)
            }
        }
    }

    /**
     * Adds a task only when its key is missing, so repeated resume or state callbacks keep the
     * first decoded entry. If decodeTask returns null, the map is left unchanged.
     */
    private fun addTask(task: DownloadURLTask) {
        synchronized(episodeTasksFlow) {
            if (!getTaskMap().containsKey(task.key)) {
                val newTask = PvLordeRexEpisodeDownloadTask.run { task.decodeTask() }
                if (newTask != null) {
                    // Copies the map so that assigning a new value makes the StateFlow emit.
                    // Mutating the old map would be invisible to collectors.
                    val newMap = getTaskMap().toMutableMap()
                    newMap[task.key] = newTask
                    episodeTasksFlow.value = newMap
                }
            }
        }
    }

    private fun getTaskMap(): Map<String, PvLordeRexEpisodeDownloadTask> = episodeTasksFlow.value

    /**
     * Seeds a new flow from the task's current counters with clock 0. The first speed calculation
     * in downloaderOnProgress treats clock 0 as "no previous sample".
     */
    fun getProgressFlow(task: DownloadURLTask): MutableStateFlow<PvIDownloadTask.PvProgress> = progressFlows.getOrPut(task.key) {
        MutableStateFlow(
            PvIDownloadTask.PvProgress(
                progress = task.progress * 100,
                downloadedSize = task.bytesReceived,
                totalSize = task.bytesExpectedToReceive,
                downloadSpeed = 0,
                clock = 0
            )
        )
    }

    /**
     * getOrPut on the ConcurrentHashMap yields a single flow per key even under concurrent
     * callers, though the seed lambda may run more than once.
     */
    fun getStatusFlow(task: DownloadURLTask): MutableStateFlow<PvIDownloadTask.PvStatus> = statusFlows.getOrPut(task.key) {
        MutableStateFlow(task.getDownloadStatus())
    }

    //region 对外接口

    fun init(context: Context) {
        PvLOG.logInfo("PvVolcDownloadManager", "【下载】【init】")
        // Results arrive asynchronously in downloaderDidLoadAllTask, which completes loadSignal.
        Downloader.getInstance().loadAllTasks(context)
    }

    suspend fun getAllTasks(): List<DownloadTaskInfo> {
        // Suspends until the first load finishes, so callers never get an empty list just because
        // loading is still in progress.
        awaitLoadSignal()
        return getTaskMap().values.toList()
    }

    fun updateStatus(task: DownloadURLTask, status: PvIDownloadTask.PvStatus) {
        val statusFlow = getStatusFlow(task)
        // An identical status neither re-emits nor re-reports, so repeated engine callbacks with
        // the same state produce one event.
        if (statusFlow.value == status) {
            return
        }

        // Falls back to decoding the raw task when it is not yet in the map, so reporting still
        // works for tasks seen before addTask ran.
        val episodeTask = getTaskMap()[task.key] ?: PvLordeRexEpisodeDownloadTask.run { task.decodeTask() }

        // 删除中不做处理
        if (episodeTask?.invalidateJob != null) {
            return
        }

        // The flow is updated before the INIT check, so INIT still reaches UI collectors even
        // though it is never tracked.
        statusFlow.value = status

        if (status == PvIDownloadTask.PvStatus.PvINIT) {
            return
        }

        // 只上报非INIT状态
        episodeTask?.let {
            reportTaskStatus(it, status)
        }
    }

    suspend fun findEpisodeTask(lordeRexId: String, episodeOrder: Int): PvLordeRexEpisodeDownloadTask? {
        awaitLoadSignal()
        // Matches lordeRexId against taskName and episodeOrder against status, the same pairing
        // that matchesEpisode uses.
        return getTaskMap().values.firstOrNull { it.taskName == lordeRexId && it.status == episodeOrder }
    }

    /**
     * Does not wait for the load signal, so before the first load completes this returns null even
     * for tasks that exist.
     */
    fun findLoadedEpisodeTask(lordeRexId: String, episodeOrder: Int): DownloadTaskInfo? =
        getTaskMap().values.firstOrNull { it.taskName == lordeRexId && it.status == episodeOrder }

    fun reportTaskStatus(task: PvLordeRexEpisodeDownloadTask, status: PvIDownloadTask.PvStatus) {
        // Only the six listed statuses produce an event; any other status returns before params
        // are built. ERROR chooses between two labels depending on whether errorCode equals -9995.
        val taskStatus = when (status) {
            PvIDownloadTask.PvStatus.PvINIT -> ""
            PvIDownloadTask.PvStatus.WAITING -> ""
            PvIDownloadTask.PvStatus.RUNNING -> ""
            PvIDownloadTask.PvStatus.SUSPENDED -> ""
            PvIDownloadTask.PvStatus.COMPLETED -> ""
            PvIDownloadTask.PvStatus.ERROR -> if (task.errorCode == -9995) {
                ""
            } else {
                ""
            }
            // 其余状态不上报
            else -> return
        }

        val data = JSONObject().apply {
            putIfAbsent("duanju_id", task.taskName)
            putIfAbsent("", task.status.toString())
            putIfAbsent("task_status", taskStatus)
            putIfAbsent("duanju_name", task.url)
            putIfAbsent("", task.fileName)
            // Concatenates key and totalBytes as text, e.g. key "k1" and totalBytes 2048 give
            // "k12048".
            putIfAbsent("task_id", task.key + task.totalBytes)
        }

        trackWithFlags(event = "task_download", params = data)
    }

    suspend fun createUrlTask(url: String, fileHash: String, videoId: String, taskDescription: String): DownloadURLTask? {
        // Waits for the load so that the new URL task is requested only after the existing task
        // list is known. The description is set only when the engine returns a task.
        awaitLoadSignal()
        return Downloader.getInstance().urlTask(arrayOf(url), fileHash, videoId).also {
            it?.setTaskDescription(taskDescription)
        }
    }

    /**
     * Emits a new list on every map replacement. StateFlow skips emissions when the new map equals
     * the previous one.
     */
    fun getAllTasksFlow(): Flow<List<DownloadTaskInfo>> =
        episodeTasksFlow.map { it.values.toList() }

    // endregion

    //region

    // 添加删除处理逻辑
    suspend fun removeSeriesIfUnused(deletedTask: PvLordeRexEpisodeDownloadTask) {
        // 获取所有正在被下载的任务（排除正在被删除的任务）
        val downloadingTasks = getTaskMap().values
            .filter { it.downloadUrlTask.key != deletedTask.key }

        // 如果不存在 同集、同剧 的下载任务，删除字幕文件
        val otherUsersHasSubtitle = downloadingTasks.anyMatch { matchesEpisode(deletedTask, it) }
        // For example, deleting series A episode 3 while a task for A episode 5 remains removes
        // only episode 3's subtitles and continues to the series checks.
        if (!otherUsersHasSubtitle) {
            PvLOG.logInfo("PvVolcDownloadManager", "${deletedTask.taskName}】没有相同剧集的下载任务，删除字幕")
            PvSubtitleDownloadManager.deleteSubtitles(deletedTask.taskName, deletedTask.status)
        }

        // 如果不存在 同剧 的下载任务，删除剧数据
        val otherUsersHasSeries = downloadingTasks.anyMatch { matchesSeries(deletedTask, it) }
        if (!otherUsersHasSeries) {
            PvLOG.logInfo("PvVolcDownloadManager", "${deletedTask.taskName}】所有用户都没有相同任务的剧，删除剧")
            PvUserSeriesRepository.deleteLordeRex(deletedTask.taskName)
            // Returns early because the whole series was deleted, so the narrower user-series
            // cleanup below is not needed.
            return
        }

        // 如果不存在 同用户、同剧 的下载任务，删除用户与剧的数据
        val otherUsersHasSameUserSeries = downloadingTasks.anyMatch { matchesSeriesAndUser(deletedTask, it) }
        if (!otherUsersHasSameUserSeries) {
            PvLOG.logInfo("PvVolcDownloadManager", "${deletedTask.taskName}】当前用户没有相同任务的剧，删除剧与用户数据")
            PvUserSeriesRepository.deleteLordeRexUsr(deletedTask.savePath, deletedTask.taskName)
        }
    }

    // 拥有相同剧的下载任务
    private fun matchesSeries(task: PvLordeRexEpisodeDownloadTask, it: PvLordeRexEpisodeDownloadTask) = it.taskName == task.taskName

    // 拥有相同剧的下载任务，且用户相同
    private fun matchesSeriesAndUser(task: PvLordeRexEpisodeDownloadTask, it: PvLordeRexEpisodeDownloadTask) =
        it.taskName == task.taskName && it.savePath == task.savePath

    // 拥有相同剧集的下载任务
    private fun matchesEpisode(task: PvLordeRexEpisodeDownloadTask, it: PvLordeRexEpisodeDownloadTask) =
        it.taskName == task.taskName && it.status == task.status

    // 是否存在满足条件的下载任务
    private fun List<PvLordeRexEpisodeDownloadTask>.anyMatch(predicate: (PvLordeRexEpisodeDownloadTask) -> Boolean) = any(predicate)

    /**
     * Accepts every tracking event unconditionally, ignoring params.
     */
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean = true

    //endregion

    init {
        val listener = object : IDownloaderListener {
            // Builds nothing for tasks that are not DownloadURLTask, so the log line for them is
            // blank.
            private fun describeTask(
                task: DownloadTask
            ) = buildString {
                if (task is DownloadURLTask) {
                    append("${task.key}")
                    append(getStatusName(task.state))
                    append("(${task.state})")
                }
            }

            override fun downloaderDidLoadAllTask(
                downloader: Downloader?,
                allTasks: List<DownloadTask>?,
                error: Error?
            ) {
                if (error != null) {
                    PvLOG.logError("PvVolcDownloadManager", "【下载】【加载所有任务】失败，错误原因 -> $error")
                    ErrorReporter.report(
                        PvDownloadInitFailedTrace(
                            errorCode = error.code.toString(),
                            errorMsg = error.domain?.take(200),
                            taskCount = allTasks?.filterNotNull()?.size ?: 0
                        )
                    )
                    // Signals even on failure so that suspended callers resume with whatever map
                    // is present, usually empty at this point.
                    completeLoadSignal()
                    return
                }
                val lordeRexEpisodeDownloadTask = allTasks?.filterNotNull() ?: emptyList()
                PvLOG.logInfo(
                    "PvVolcDownloadManager", "【下载】【加载所有任务】结束，一共有【${lordeRexEpisodeDownloadTask.size}" + lordeRexEpisodeDownloadTask.joinToString(
                        "\n    "
                    ) { describeTask(it) }
                )
                synchronized(episodeTasksFlow) {
                    // Replaces the whole map with the loaded set. Non-URL tasks and tasks that
                    // decodeTask cannot decode are dropped.
                    episodeTasksFlow.value = lordeRexEpisodeDownloadTask.mapNotNull { it as? DownloadURLTask }
                        .mapNotNull { PvLordeRexEpisodeDownloadTask.run { it.decodeTask() } }
                        .associateBy { it.key }
                }
                completeLoadSignal()
                // 检查下载完成任务的字幕文件
                PvDownloadProviderObj.scope.launch {
                    runCatching {
                        getTaskMap().forEach { (_, task) ->
                            if (task.status() == PvIDownloadTask.PvStatus.COMPLETED) {
                                // 对每个下载完成的任务，尝试下载字幕文件
                                PvSubtitleDownloadManager.enqueueTask(task.taskName, task.status)
                            }
                        }
                    }
                }
            }

            override fun downloaderDidComplete(
                downloader: Downloader,
                task: DownloadTask,
                error: Error?
            ) {
                // Storage info is refreshed on every completion, whatever the outcome.
                PvDownloadProviderObj.updateStorageInfo()
                if (task is DownloadURLTask) {
                    ErrorReporter.report(
                        PvDownloadCompleteTrace(
                            key = task.key,
                            result = if (error == null) "success" else "fail",
                            code = error?.code?.toString(),
                            msg = error?.domain
                        )
                    )
                    if (error != null) {
                        if (error.code == -9995) {
                            PvLOG.logError("PvVolcDownloadManager", "${task.key}】用户主动取消任务")
                            // Does nothing if the entry already has an invalidateJob, because
                            // updateStatus skips tasks being deleted.
                            updateStatus(task, PvIDownloadTask.PvStatus.ERROR)
                            // When a deletion is waiting on invalidateJob, completes it and leaves
                            // the cleanup to that path. Otherwise, drops this key's flows and map
                            // entry here.
                            getTaskMap()[task.key]?.invalidateJob?.complete(Unit) ?: run {
                                progressFlows.remove(task.key)
                                statusFlows.remove(task.key)
                                synchronized(episodeTasksFlow) {
                                    episodeTasksFlow.value = episodeTasksFlow.value - task.key
                                }
                            }
                            return
                        }
                        PvLOG.logError("PvVolcDownloadManager", "【下载】【完成】【${task.key}$error")
                        // Ensures a failed task is in the map before its ERROR status is
                        // published, so listings include it.
                        addTask(task)
                        updateStatus(task, PvIDownloadTask.PvStatus.ERROR)
                    } else {
                        PvLOG.logInfo("PvVolcDownloadManager", "【下载】【完成】【${task.key}】状态：成功")
                        // 成功
                        updateStatus(task, task.getDownloadStatus())
                        // Drops the progress flow after success, because further progress for a
                        // finished task is not expected.
                        progressFlows.remove(task.key)
                    }
                }
            }

            override fun downloaderWriteData(
                downloader: Downloader,
                task: DownloadTask,
                bytesWritten: Long,
                timeMS: Long
            ) {
                if (task is DownloadURLTask) PvLOG.logInfo("PvVolcDownloadManager", "${task.key}$bytesWritten -> $timeMS")
            }

            override fun downloaderOnProgress(
                downloader: Downloader,
                task: DownloadTask,
                current: Long,
                total: Long
            ) {
                val now = SystemClock.uptimeMillis()
                // Refreshes storage info at most once per 5 seconds, measured against
                // lastUpdateMillis.
                if (now - PvDownloadProviderObj.lastUpdateMillis > 5_000L) {
                    PvDownloadProviderObj.updateStorageInfo()
                }
                if (task is DownloadURLTask) {
                    PvLOG.logInfo("PvVolcDownloadManager", "${task.key}$current / $total")
                    val statusFlow = getProgressFlow(task)
                    val progress = statusFlow.value
                    val clock = SystemClock.uptimeMillis()
                    statusFlow.value = PvIDownloadTask.PvProgress(
                        progress = task.progress * 100,
                        downloadedSize = current,
                        totalSize = total,
                        downloadSpeed = if (progress.clock > 0) 1000L * (current - progress.downloadedSize) / (clock - progress.clock).coerceAtLeast(1L) else 0,
                        clock = clock
                    )
                }
            }

            override fun downloaderDidResume(
                downloader: Downloader?,
                task: DownloadTask,
                fileOffset: Long,
                expectedTotalBytes: Long
            ) {
                if (task is DownloadURLTask) {
                    PvLOG.logInfo("PvVolcDownloadManager", "【下载】【任务开始或恢复】【${task.key}$fileOffset$expectedTotalBytes")
                    // Registers a started or resumed task so that it appears in the map before its
                    // state callbacks arrive.
                    addTask(task)
                }
            }

            override fun downloaderStateChanged(
                downloader: Downloader?,
                task: DownloadTask,
                state: Int
            ) {
                if (task is DownloadURLTask) {
                    // Reads the old status before updateStatus overwrites it, so the trace records
                    // the transition.
                    val oldStatus = getStatusFlow(task).value
                    PvLOG.logInfo(
                        "PvVolcDownloadManager",
                        "【下载】【任务状态发生变更】【${task.key}$oldStatus${getStatusName(state)}($state"
                    )
                    ErrorReporter.report(
                        PvDownloadStateChangedTrace(
                            key = task.key,
                            oldState = oldStatus.name,
                            newState = task.getDownloadStatus().name,
                            newStateInt = state
                        )
                    )
                    // State 5 is traced but neither added to the map nor published as a status.
                    if (state != 5) {
                        addTask(task)
                        updateStatus(task, task.getDownloadStatus())
                    }
                    when (state) {
                        // On state 2, subtitle download for the episode is queued. On state 3, it
                        // is paused. Both steps require the task to be in the map already, which
                        // addTask above ensures for states other than 5.
                        2 -> {
                            val episodeTask = getTaskMap()[task.key]
                            episodeTask?.let {
                                PvSubtitleDownloadManager.enqueueTask(it.taskName, it.status)
                            }
                        }
                        3 -> {
                            val episodeTask = getTaskMap()[task.key]
                            episodeTask?.let {
                                PvSubtitleDownloadManager.pauseTask(it.taskName, it.status)
                            }
                        }
                    }
                }
            }
        }

        // Registering the listener in the object initialiser ensures that no engine callback is
        // missed between initialisation and loading.
        Downloader.getInstance().setListener(listener)
    }
}
