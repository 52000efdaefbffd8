/*
 * Wraps one SDK DownloadURLTask for a single series episode and exposes it as DownloadTaskInfo;
 * the task's fields are stored as Base64 JSON in the SDK task description by encodeTaskDescription
 * and rebuilt from it by decodeTask. resume chooses a path from the current state: it reports a
 * first creation, recovers listed SDK errors by refetching the episode and recreating the task,
 * ignores queued tasks, or defers while a suspend is in flight. clear marks the task SUSPENDING
 * and retries the SDK suspend up to three times in a coroutine. The two share suspendRequested so
 * that a resume arriving mid-suspend is replayed, and SDK suspend and resume calls are serialized
 * through PvIDownloadTask.mutex.
 */
package com.torbedor.read.welriria.download.impl.service

import android.util.Base64
import app.cache.key.CacheKeys
import com.ss.ttvideoengine.download.DownloadURLTask
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.download.impl.db.repository.PvUserSeriesRepository
import com.torbedor.read.welriria.download.impl.provider.PvDownloadProviderObj
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import app.download.TaskResumer
import app.download.getDownloadStatus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import app.model.DownloadTaskInfo
import org.json.JSONObject
import app.theme.StringRes2
import app.download.trace.PvDownloadErrorRecoverTrace
import app.download.trace.PvDownloadSuspendFailedTrace
import app.ToastUtil

/**
 * needsCreate defaults to false, and decodeTask leaves it that way, so only a caller that passes
 * true gets the PvINIT report on the first resume.
 */
class PvLordeRexEpisodeDownloadTask(
    private val lordeRexId: String,//短剧id
    private val episodeOrder: Int,
    private val qualityRes: Int,
    val languageId: Int,
    private val createTime: Long,
    private val usr:String,
    private val totalSize:Long,
    private val lordeRexName:String,
    private val episodeId:String,
    var downloadUrlTask: DownloadURLTask,
    private var needsCreate: Boolean = false,
) : DownloadTaskInfo {
    //暂停过程中是否又请求了恢复
    private var suspendRequested: Boolean = false


    /**
     * Both flows are looked up again on every access rather than cached, and asStateFlow hands
     * callers a read-only view, so only the manager and clear can change their values.
     */
    private val statusFlow get() = PvVolcDownloadManager.getStatusFlow(downloadUrlTask).asStateFlow()
    private val progressFlow get() = PvVolcDownloadManager.getProgressFlow(downloadUrlTask).asStateFlow()

    //重新创建任务前等待旧任务清理完成
    var invalidateJob: CompletableDeferred<Unit>? = null

    /**
     * These getters expose the decoded description fields: taskName from "series", status from
     * "episode", progress from "quality", totalBytes from "c_time", savePath from "usr", fileName
     * from "episode_id" and url from "series_name".
     */
    override val taskName: String get() = lordeRexId

    override val status: Int get() = episodeOrder

    override val progress: Int get() = qualityRes

    override val totalBytes: Long get() = createTime

    override val savePath: String get() = usr

    override val fileName: String get() = episodeId

    override val url: String get() = lordeRexName

    /**
     * With async true the SDK cancel takes the shared mutex; kotlinx Mutex is not reentrant, so a
     * caller already holding it must pass false or withLock would suspend forever.
     */
    override suspend fun invalidateAndCancel(async: Boolean) {
        if (!async) {
            downloadUrlTask.invalidateAndCancel()
        } else {
            PvIDownloadTask.mutex.withLock {
                downloadUrlTask.invalidateAndCancel()
            }
        }
        //删除字幕下载任务
        PvSubtitleDownloadManager.cancelTask(lordeRexId, episodeOrder)
        //删除SDK之外的缓存数据
        PvDownloadProviderObj.scope.launch(Dispatchers.IO) {
            // Launched without being awaited, so invalidateAndCancel returns before this cleanup
            // runs; the subtitle cancel above happens synchronously.
            PvVolcDownloadManager.removeSeriesIfUnused(this@PvLordeRexEpisodeDownloadTask)
        }
    }

    /**
     * Falls back to -1 when the SDK task has no error, and -1 is in the recover list in resume, so
     * an ERROR task with no SDK error still takes the refetch path.
     */
    override val errorCode: Int get() = downloadUrlTask.error?.code ?: -1


    override val key: String get() = downloadUrlTask.key


    /**
     * x is passed to the episode fetch and also decides whether the final SDK resume waits for the
     * shared mutex.
     */
    override suspend fun resume(x: Boolean) {
        // The flag is consumed once; after reporting PvINIT there is no return, so control still
        // reaches the SUSPENDING check and the SDK resume below.
        if (needsCreate) {
            needsCreate = false
            PvVolcDownloadManager.reportTaskStatus(
                this,
                PvIDownloadTask.PvStatus.PvINIT
            )
        } else if (status() == PvIDownloadTask.PvStatus.ERROR) {//错误状态
            //判断是否火山错误
            if(listOf(-1, -9996, -9949, -9948, -9943, -9945, -9944, -1003, -858797304)//火山引擎错误码
                    .contains(errorCode)){
                // Status becomes WAITING at once, before the coroutine runs; the coroutine later
                // sets ERROR, resumes the old task or swaps in a new one.
                PvVolcDownloadManager.updateStatus(downloadUrlTask, PvIDownloadTask.PvStatus.WAITING)
                PvDownloadProviderObj.scope.launch(Dispatchers.IO) {
                    // If the fetch fails, the old SDK task is resumed unchanged under the mutex
                    // and a trace records the HTTP code (or -1) and at most 200 characters of the
                    // message.
                    val viewEpisode = PvLordeRexCache.getLordeRex(lordeRexId, episodeOrder, x)
                    viewEpisode.exceptionOrNull()?.let {
                        PvLOG.logErrorWithThrowable(
                            "PvLordeRexEpisodeDownloadTask",
                            "【下载】【resume】【${downloadUrlTask.key}】获取剧集信息失败，可能无法恢复下载",
                            it
                        )
                        PvDownloadErrorRecoverTrace(
                            key = downloadUrlTask.key,
                            errorCode = errorCode,
                            recoverType = "fetch_episode_failed",
                            code = (it as? PvHttpException)?.code ?: -1,
                            reason = it.message?.take(200),
                        ).report()
                        PvIDownloadTask.mutex.withLock {
                            TaskResumer.resumeTask(downloadUrlTask)
                        }
                        return@launch
                    }

                    val view = viewEpisode.getOrThrow()
                    PvLOG.logDebug(
                        "PvLordeRexEpisodeDownloadTask",
                        "【下载】【resume】【${downloadUrlTask.key}】获取剧集信息成功，准备删除当前下载任务，重新开始下载"
                    )
                    // ok 获取剧集信息成功
                    val viewEpisodeInfo = view.episodes.find { it.order == episodeOrder }
                    // The refreshed series is saved before the unlockType check, so the database
                    // is updated even when the download stops here.
                    PvUserSeriesRepository.saveLordeRex(view)//更新数据库中的剧集信息
                    // An unlockType of 1 ends recovery with ERROR; the old SDK task is left in
                    // place, not cancelled.
                    if (viewEpisodeInfo?.unlockType == 1) {//无法继续下载
                        //将任务状态设置为error
                        PvVolcDownloadManager.updateStatus(downloadUrlTask, PvIDownloadTask.PvStatus.ERROR)
                        return@launch
                    }

                    // 满足下载条件：删除当前下载，然后创建新的下载
                    if (viewEpisodeInfo != null && viewEpisodeInfo.playUrl.length > 0) {

                        // Reached only when the episode is found with a non-empty playUrl;
                        // otherwise the status is set to ERROR. The old
                        // task is cancelled and invalidateJob awaited before recreateTask. Nothing
                        // in this class completes invalidateJob, so join returns only once other
                        // code does.
                        invalidateJob = CompletableDeferred()
                        // Called with async true, which takes the mutex itself; this coroutine
                        // does not hold it at this point, so there is no self-deadlock.
                        invalidateAndCancel(true)
                        invalidateJob?.join()
                        invalidateJob = null
                        val newTask =
                            PvDownloadProviderObj.createLordeRexEpisodeDownloadTask(view, viewEpisodeInfo, qualityRes, languageId, createTime, false)
                                ?: run {
                                    PvLOG.logError(
                                        "PvLordeRexEpisodeDownloadTask",
                                        "【下载】【resume】【${downloadUrlTask.key}】任务被删除，但重新创建失败了"
                                    )
                                    PvDownloadErrorRecoverTrace(
                                        key = downloadUrlTask.key,
                                        errorCode = errorCode,
                                        recoverType = "recreate_task_failed",
                                        code = -10,
                                        reason = "createLordeRexEpisodeDownloadTask returned null",
                                    ).report()
                                    ToastUtil.showShortStringRes(StringRes2.recreate_failed)
                                    return@launch
                                }

                        // getKey, getErrorCode, clear, later resume calls and the statusFlow and
                        // progressFlow getters now act on the new SDK task.
                        downloadUrlTask = newTask.downloadUrlTask
                        // errorCode is read after the reassignment, so this trace carries the new
                        // task's error, or -1 when it has none, not the code that started
                        // recovery.
                        PvDownloadErrorRecoverTrace(
                            key = downloadUrlTask.key,
                            errorCode = errorCode,
                            recoverType = "recreate_task_success",
                            code = 0,
                            reason = null,
                        ).report()
                        PvIDownloadTask.mutex.withLock {
                            TaskResumer.resumeTask(newTask.downloadUrlTask)
                        }
                    } else {
                        PvVolcDownloadManager.updateStatus(downloadUrlTask, PvIDownloadTask.PvStatus.ERROR)
                    }
                }
                // Only the listed codes return here; an ERROR with any other code falls through to
                // the plain SDK resume below.
                return
            }
        } else if (status() == PvIDownloadTask.PvStatus.WAITING) {//排队中
            // A queued task is only logged; the SDK task is not touched.
            PvLOG.logWarn(
                "PvLordeRexEpisodeDownloadTask",
                "【下载】【resume】【${downloadUrlTask.key}】当前任务正在队列中"
            )
            return
        }

        if (status() == PvIDownloadTask.PvStatus.SUSPENDING) {//正在暂停中
            suspendRequested = true//请求标记
            // The clear coroutine reads this flag once its suspend finishes and resumes the task
            // itself if the SDK reports SUSPENDED.
            return//如果等一下suspend的结果是暂停，那么重新恢复下载
        }


        // For this one error code the MDL cache directory is rebuilt first: a plain file at that
        // path is deleted, then the directory is created if it is missing.
        if (errorCode == -1129137466) {
            //缓存目录异常时重建
            val file = CacheKeys.getMdlDir()
            if (file.isFile) {
                file.delete()
            }
            if (!file.exists()) {
                file.mkdirs()
            }
        }

        //重新开始下载
        if (!x) {
            // Without x the resume skips the mutex, so it may run alongside another task's suspend
            // or resume.
            TaskResumer.resumeTask(downloadUrlTask)
        } else {//与其他的下载任务恢复排队
            PvIDownloadTask.mutex.withLock {
                TaskResumer.resumeTask(downloadUrlTask)
            }
        }
    }

    override fun statusFlow(): StateFlow<PvIDownloadTask.PvStatus> = statusFlow

    /**
     * Returns the "t_size" value from the description, not a live byte count.
     */
    override val downloadedBytes: Long get() = totalSize

    /**
     * Clearing suspendRequested first keeps a resume request from an earlier suspend from
     * replaying now; the local status moves to SUSPENDING only from PvINIT, WAITING or RUNNING.
     */
    override fun clear() {
        this.suspendRequested = false
        // This is the manager's mutable flow, unlike the read-only getter, so clear can write the
        // status directly.
        val statusFlow = PvVolcDownloadManager.getStatusFlow(downloadUrlTask)
        //不破坏本来就是SUSPENDED和COMPLETED,ERROR的状态
        if (statusFlow.value == PvIDownloadTask.PvStatus.PvINIT || statusFlow.value == PvIDownloadTask.PvStatus.WAITING || statusFlow.value == PvIDownloadTask.PvStatus.RUNNING) {
            //update本地状态为SUSPENDING
            statusFlow.value = PvIDownloadTask.PvStatus.SUSPENDING
            PvLOG.logError(
                "PvLordeRexEpisodeDownloadTask",
                "【下载】【suspend】【${downloadUrlTask.key}】任务状态发生变更 准备暂停"
            )
        }
        // No dispatcher is given, so the coroutine runs in the scope's own context, unlike the IO
        // launches in resume.
        PvDownloadProviderObj.scope.launch {
            // i numbers the attempts 1 to 3. Three results that are not SUSPENDED, COMPLETED or
            // PvINIT raise it to 4, which ends the loop and leaves retried true.
            var i = 1
            var retried = false
            try {
                //最多尝试3次暂停
                while (i < 4) {
                    PvLOG.logDebug(
                        "PvLordeRexEpisodeDownloadTask",
                        "【下载】【suspend】【${downloadUrlTask.key}】1/3任务状态发生变更 执行暂停"
                    )
                    // The SDK suspend runs under the shared mutex so it cannot interleave with
                    // resumes or cancels that use the same lock; its duration is logged.
                    PvIDownloadTask.mutex.withLock {
                        PvLOG.logDebug(
                            "PvLordeRexEpisodeDownloadTask",
                            "【下载】【suspend】【${downloadUrlTask.key}】2/3任务状态发生变更 执行暂停"
                        )
                        val startTime = System.currentTimeMillis()
                        downloadUrlTask.suspend()
                        val cost = System.currentTimeMillis() - startTime
                        PvLOG.logDebug(
                            "PvLordeRexEpisodeDownloadTask",
                            "【下载】【suspend】【${downloadUrlTask.key}】3/3任务状态发生变更 执行暂停，耗时：$cost"
                        )
                    }
                    // The SDK status is read after the lock is released.
                    val status = downloadUrlTask.getDownloadStatus()//获取火山的状态
                    if (status == PvIDownloadTask.PvStatus.SUSPENDED) {//火山已经结束暂停
                        // A resume requested during the suspend is replayed now, under the mutex,
                        // and the flag is reset so it fires only once.
                        if (suspendRequested) {//判断用户是不是又点了一次恢复
                            this@PvLordeRexEpisodeDownloadTask.suspendRequested = false
                            PvIDownloadTask.mutex.withLock {
                                TaskResumer.resumeTask(downloadUrlTask)
                            }
                        }
                        break
                    } else if (status == PvIDownloadTask.PvStatus.COMPLETED) {//火山那边已经下载完成了
                        PvVolcDownloadManager.updateStatus(downloadUrlTask, status)
                        break
                    } else if (status == PvIDownloadTask.PvStatus.PvINIT) {//火山那边重置为PvINIT状态了
                        PvVolcDownloadManager.updateStatus(downloadUrlTask, status)
                        break
                    } else {
                        // If a resume arrived and the SDK is not suspended, its status is adopted
                        // and retrying stops without another resume call.
                        if (suspendRequested) {
                            this@PvLordeRexEpisodeDownloadTask.suspendRequested = false
                            statusFlow.value = status
                            break
                        }
                        PvLOG.logError(
                            "PvLordeRexEpisodeDownloadTask",
                            "【下载】【suspend】【${downloadUrlTask.key}】火山暂停结束，但状态不是暂停：$status $i"
                        )
                        i++
                        retried = true
                    }
                }
                // retried is set on every failed attempt, so this trace fires only when all three
                // attempts failed; for example, i = 4 gives retryCount 3.
                if (retried && i >= 4) {
                    PvDownloadSuspendFailedTrace(
                        key = downloadUrlTask.key,
                        retryCount = i - 1,
                        finalState = downloadUrlTask.getDownloadStatus().name,
                        reason = "suspend failed after ${i - 1} retries",
                    ).report()
                }
            } catch (e: Throwable) {
                // Any exception from suspend or the status read is only logged; control continues
                // to the final status check.
                PvLOG.logErrorWithThrowable(
                    "PvLordeRexEpisodeDownloadTask",
                    "【下载】【suspend】【${downloadUrlTask.key}】火山暂停报错",
                    e
                )
            }
            //仍处于暂停中时，以火山的状态为准
            if (statusFlow.value == PvIDownloadTask.PvStatus.SUSPENDING) {
                // If no branch moved the status off SUSPENDING (the SUSPENDED break, an exception,
                // or exhausted retries), the SDK's current status is written.
                statusFlow.value = downloadUrlTask.getDownloadStatus()
            }
        }
    }

    override fun progressFlow(): StateFlow<PvIDownloadTask.PvProgress> = progressFlow
    /**
     * encodeTaskDescription and decodeTask must use the same JSON keys and the same Base64 flags,
     * or stored tasks can no longer be rebuilt.
     */
    companion object TaskCodec {
        /**
         * 将一些数据转换为base64
         */
        fun encodeTaskDescription(
            lordeRex: PvLordeRex,
            episode: PvLordeRex.PvEpisode,
            qualityRes: Int,
            languageId: Int,
            totalSize: Long,
            createTime: Long,
            ): String {
            return JSONObject().apply {
                put("series", lordeRex.seriesId)
                put("series_name", lordeRex.seriesName)
                put("episode", episode.order)
                put("episode_id", episode.episodeId)
                put("quality", qualityRes)
                put("lang", languageId)
                put("c_time", createTime)
                // The account name is captured when the task is encoded; requireAccount is called
                // here, so encoding depends on its result at that moment.
                put("usr", requireAccount().name)
                put("t_size", totalSize)
            }.toString().toByteArray(Charsets.UTF_8).let { bytes ->
                Base64.encodeToString(bytes, Base64.NO_WRAP)
            }
        }

        /**
         * 将解析出的数据构建出这个对象
         */
        fun DownloadURLTask.decodeTask(): PvLordeRexEpisodeDownloadTask? {
            // runCatching turns any failure, such as bad Base64, invalid JSON or a missing or
            // mistyped key, into a null result rather than an exception.
            return runCatching {
                val jsonStr = String(
                        Base64.decode(this.taskDescription ?: "", Base64.NO_WRAP),
                        Charsets.UTF_8
                    )
                val json = jsonStr.let { JSONObject(it) }
                // needsCreate is left at false, and the receiver SDK task becomes downloadUrlTask,
                // so a rebuilt task resumes that same SDK task.
                PvLordeRexEpisodeDownloadTask(
                    lordeRexId = json.getString("series"),
                    qualityRes = json.getInt("quality"),
                    languageId = json.getInt("lang"),
                    createTime = json.getLong("c_time"),
                    usr = json.getString("usr"),
                    totalSize = json.getLong("t_size"),
                    lordeRexName = json.getString("series_name"),
                    episodeOrder = json.getInt("episode"),
                    episodeId = json.getString("episode_id"),
                    downloadUrlTask = this,
                )
            }.getOrNull()
        }
    }
}
