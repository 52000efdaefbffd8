/*
 * Downloads subtitle files for episodes one episode at a time, using a FIFO queue and a single
 * consumer coroutine. enqueueTask, cancelTask and pauseTask change the queue and its key index
 * under the object's lock, then call triggerLoop, which sends a reason into a one-slot channel.
 * The loop in init receives that reason, starts executeTask for the next polled episode if no job
 * is active, and records it as currentJob. When that job ends, onJobCompleted clears currentJob
 * and triggers the loop again, so queued tasks drain one after another. executeTask reads the
 * episode and its subtitle list from the repository, downloads each missing file and reports a
 * trace per file; deleteSubtitles removes those same cached files.
 */
package com.torbedor.read.welriria.download.impl.service

import android.os.SystemClock
import app.cache.key.CacheKeys
import app.download.DownloadTaskJob
import app.download.EpisodeDownloadKey
import app.download.trace.PvDownloadSubtitleTrace
import app.net.http.HttpRequestBuilder
import app.net.http.getFetcher
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.download.impl.db.repository.PvUserSeriesRepository
import com.torbedor.read.welriria.download.impl.provider.PvDownloadProviderObj
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import ixdatra.episode.EpisodeSubtitleEntity
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 视频字幕文件下载管理器
 */
internal object PvSubtitleDownloadManager {

    /** 待完成下载的任务队列 */
    private val taskQueue = ConcurrentLinkedQueue<EpisodeDownloadKey>()

    /** 任务Map，key 为 key 值，用于快速查找 */
    private val tasksByKey = ConcurrentHashMap<String, EpisodeDownloadKey>()

    /** 当前正在执行的下载任务 */
    private var currentJob: DownloadTaskJob? = null;


    /**字幕下载任务的循环触发器**/
    private val loopChannel = Channel<String>(1)

    /**
     * This is the only receiver of loopChannel, so polling and job start never run concurrently
     * with each other.
     */
    init {
        // 监听每一次loop通道的信号，当有消息时，尝试去文件下载队列中查询是否有需要下载的字幕任务
        PvDownloadProviderObj.scope.launch {
            while (isActive) {
                // 收到循环信号，开始轮询字幕下载任务
                val reason = loopChannel.receive()
                PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【轮询】触发下载任务轮询，原因：${reason}")
                // A finished job may still be stored here, but the isActive check lets the loop
                // move on past it.
                val currentJob = currentJob
                if (currentJob != null && currentJob.job.isActive) {
                    // 尝试启动下载任务的时候发现当前有下载任务正在执行
                    PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【轮询】存在正在下载的任务，不可以开启下一个下载任务")
                    continue
                }

                // 当前没有其他下载任务正在执行，尝试从队列中获取下一个任务
                val task = pollTask()
                if (task == null) {
                    PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【轮询】队列中不存在待下载的任务")
                    continue
                }

                // 从下载队列中查询到了下一个需要下载的任务
                // 启动下载任务
                val downloadJob = launch {
                    executeTask(task)
                }
                val taskJob = DownloadTaskJob(task, downloadJob)
                // The completion handler runs on success, failure and cancellation alike, so the
                // queue keeps advancing after cancelTask.
                downloadJob.invokeOnCompletion { exception ->
                    onJobCompleted(task, taskJob, exception)
                }

                synchronized(this@PvSubtitleDownloadManager) {
                    this@PvSubtitleDownloadManager.currentJob = taskJob
                }
            }
        }
    }


    /**某一个下载任务执行完毕**/
    private fun onJobCompleted(task: EpisodeDownloadKey, downloadJob: DownloadTaskJob, exception: Throwable?) {
        PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【轮询】剧【${task.lordeRexId}】集【${task.episodeOrder}】下载任务执行完毕，准备执行下一个任务")
        synchronized(this) {
            // Comparing against the finished job keeps a newer job, started in the meantime, from
            // being cleared.
            if (currentJob == downloadJob) {
                // 仅在当前任务时置空
                currentJob = null
            }
        }
        // Re-triggers the loop so that the next queued task starts without waiting for a new
        // enqueue.
        triggerLoop("字幕下载任务【${task.key}】已经完成，需要下载下一个任务")
    }


    private suspend fun executeTask(task: EpisodeDownloadKey) {
        // 先查找剧集数据
        val entity = PvUserSeriesRepository.observeEpisode(task.lordeRexId, task.episodeOrder).first()
        // When the episode no longer exists, the task ends quietly with no trace reported.
        if (entity == null) {
            return
        }

        // 获取视频的字幕数据
        val subtitles = PvUserSeriesRepository.observeEpisodeSubtitles(entity.id).first().orEmpty()
        if (subtitles.isEmpty()) {
            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【执行】剧【${task.lordeRexId}】集【${task.episodeOrder}】无字幕，不需要下载")
            return
        }

        PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【执行】剧【${task.lordeRexId}】集【${task.episodeOrder}】执行下载任务")
        // 开始下载字幕视频
        for (subtitle in subtitles) {
            downloadSubtitle(task, subtitle)
        }
    }


    private suspend fun downloadSubtitle(task: EpisodeDownloadKey, subtitle: EpisodeSubtitleEntity) {
        // The cache path depends only on the URL, so episodes that share a subtitle URL share one
        // file.
        val subtitleFile = CacheKeys.getSubtitleFile(subtitle.url)
        if (subtitleFile.exists()) {
            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【执行】剧【${task.lordeRexId}】集【${task.episodeOrder}】字幕文件(${subtitle.displayLanguage})已存在，无需重复下载")
            return
        }

        // Uptime is used for timing; a download started at 1000 and finished at 1350 reports a
        // costTime of 350 ms.
        val startedAt = SystemClock.uptimeMillis()
        // runCatching also catches cancellation (the fetcher may wrap it in another exception), so a
        // cancelled job is stopped below instead of being reported as "fail".
        val result = runCatching {
            subtitle.url.let {
                // The URL configurer sets the request URL first and then applies the no-op block,
                // so the URL is the only setting added here.
                getFetcher().download(
                    destination = subtitleFile,
                    resume = true,
                    null,
                    block = UrlDownloadConfigurer(it, NoopDownloadConfigurer)
                )
            }
        }

        result.onFailure {
            // When the coroutine was cancelled, this throws, so the remaining subtitles of this
            // episode are skipped as well.
            currentCoroutineContext().ensureActive()
            PvLOG.logErrorWithThrowable("PvSubtitleDownloadManager", "【下载】【字幕】【执行】剧【${task.lordeRexId}】集【${task.episodeOrder}】字幕文件(${subtitle.displayLanguage})下载失败", it)
            // The error message is cut to at most 200 characters; a 500-character message keeps
            // only its first 200.
            val trace = PvDownloadSubtitleTrace(
                key = task.key,
                lordeRexId = task.lordeRexId,
                episodeOrder = task.episodeOrder,
                result = "fail",
                language = subtitle.displayLanguage,
                errorMsg = it.message?.take(200),
                fileSize = null,
                costTime = SystemClock.uptimeMillis() - startedAt
            )
            trace.report()
        }

        result.onSuccess {
            val costMs = SystemClock.uptimeMillis() - startedAt
            // The size is read after the download completes, so it reflects the whole file on
            // disk.
            val fileSizeBytes = subtitleFile.length()
            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【执行】剧【${task.lordeRexId}】集【${task.episodeOrder}】字幕文件(${subtitle.displayLanguage})下载成功，文件大小：${fileSizeBytes}B，耗时：${costMs}ms，存储目录是：${subtitleFile.absolutePath}")
            val trace = PvDownloadSubtitleTrace(
                key = task.key,
                lordeRexId = task.lordeRexId,
                episodeOrder = task.episodeOrder,
                result = "success",
                language = subtitle.displayLanguage,
                errorMsg = null,
                fileSize = fileSizeBytes,
                costTime = costMs
            )
            trace.report()
        }
    }


    /**触发一次下载任务轮询**/
    private fun triggerLoop(reason: String) {
        // send suspends while the single buffer slot is full, so it runs in its own coroutine and
        // callers never block.
        PvDownloadProviderObj.scope.launch {
            loopChannel.send(reason)
        }
    }

    /**
     * 删除字幕视频（同步 + 挂起），允许在调用线程直接执行文件删除。
     */
    suspend fun deleteSubtitles(lordeRexId: String, episodeOrder: Int) {
        // 1. 先查询剧集数据
        val entity = PvUserSeriesRepository.observeEpisode(lordeRexId, episodeOrder).first()
        if (entity == null) {
            return
        }

        // 2. 获取视频的字幕数据
        val subtitles = PvUserSeriesRepository.observeEpisodeSubtitles(entity.id).first().orEmpty()
        if (subtitles.isEmpty()) {
            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【删除】剧【${lordeRexId}】集【${episodeOrder}】无字幕，不需要删除")
            return
        }

        PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【删除】剧【${lordeRexId}】集【${episodeOrder}】执行删除")
        // Paths are derived from the URLs in the same way as in downloadSubtitle, so only files
        // that this manager would have written are touched.
        val files = subtitles.map { CacheKeys.getSubtitleFile(it.url) }
        files.forEach { file ->
            if (file.exists()) {
                PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【删除】剧【剧【${lordeRexId}】集【${episodeOrder}】字幕文件删除：$file")
                file.delete()
            }
        }
    }

    /**
     * 尝试创建下载任务，如果下载任务还存在队列中，就直接放回false
     * @return true表示任务创建成功，false表示任务已经存在队列中
     */
    fun enqueueTask(lordeRexId: String, episodeOrder: Int): Boolean {
        val task = EpisodeDownloadKey(lordeRexId, episodeOrder)
        val key = task.key

        // This first check runs without the lock, so a duplicate request returns quickly.
        if (tasksByKey.containsKey(key)) {
            // 任务已存在，跳过
            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【创建】任务已存在，跳过: $key")
            return false
        }

        synchronized(this@PvSubtitleDownloadManager) {
            // The check is repeated under the lock because another thread may have added the same
            // key after the first check.
            if (tasksByKey.containsKey(key)) {
                return false
            }
            taskQueue.offer(task)
            tasksByKey[key] = task
            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【创建】任务已加入队列: $key, 队列大小: ${taskQueue.size}")
        }

        triggerLoop("开始下载任务：${key}")
        return true
    }

    /**
     * 取消一个任务，这个任务的状态可以是等待状态，也可以是被执行状态
     * @return true表示任务取消成功，false表示任务已经取消失败
     */
    fun cancelTask(lordeRexId: String, episodeOrder: Int): Boolean {
        // The key is built by hand here; removal only finds queued entries whose key equals this
        // string.
        val taskKey = "${lordeRexId}_${episodeOrder}"

        var cancelledRunning = false
        synchronized(this@PvSubtitleDownloadManager) {
            // 1. 如果当前正在下载该任务，取消当前任务
            if (currentJob != null
                && currentJob!!.task.lordeRexId == lordeRexId
                && currentJob!!.task.episodeOrder == episodeOrder
            ) {
                // A running task is no longer in tasksByKey, since pollTask removed it, so
                // cancelling it returns through the elvis below with true.
                val job = currentJob!!.job
                if (job.isActive) {
                    runCatching { job.cancel() }
                    cancelledRunning = true
                }
            }

            // 2. 从队列中查找并移除该任务
            val taskToRemove = tasksByKey.remove(taskKey) ?: return cancelledRunning
            taskQueue.remove(taskToRemove)

            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【取消】任务已从队列移除: $taskKey, 队列大小: ${taskQueue.size}")
        }

        triggerLoop("移除下载任务：${taskKey}")
        return true
    }

    /**
     * 从队列中获取下一个需要执行的下载任务，并暂时在队列中不存在
     */
    fun pollTask(): EpisodeDownloadKey? {
        synchronized(this@PvSubtitleDownloadManager) {
            taskQueue.poll()?.let { key ->
                tasksByKey.remove(key.key)
                return key
            }
        }
        return null
    }

    /**
     * 暂停一个任务，这个任务必须是一个等待状态的任务，不可以是被执行状态
     */
    fun pauseTask(lordeRexId: String, episodeOrder: Int): Boolean {
        val taskKey: String
        // Only queued tasks are removed here; a running job is left untouched, and the method
        // returns false for it.
        synchronized(this@PvSubtitleDownloadManager) {
            taskKey = "${lordeRexId}_${episodeOrder}"

            // 从队列中查找并移除该任务
            val taskToRemove = tasksByKey.remove(taskKey) ?: return false
            taskQueue.remove(taskToRemove)

            PvLOG.logDebug("PvSubtitleDownloadManager", "【下载】【字幕】【暂停】任务已从队列移除: $taskKey, 队列大小: ${taskQueue.size}")
        }

        triggerLoop("暂停下载任务：${taskKey}")
        return true
    }

    /**
     * Adapts a URL plus an extra builder block into the single configuration function that the
     * fetcher's download call takes.
     */
    private class UrlDownloadConfigurer(
        private val url: String,
        private val block: HttpRequestBuilder.() -> Unit
    ) : (HttpRequestBuilder) -> Unit {
        override fun invoke(download: HttpRequestBuilder) {
            download.setUrl(url)
            download.block()
        }
    }

    /**
     * Adds nothing to the request, so the URL set by UrlDownloadConfigurer is the only
     * configuration.
     */
    private object NoopDownloadConfigurer : (HttpRequestBuilder) -> Unit {
        override fun invoke(download: HttpRequestBuilder) {
            // no-op
        }
    }
}
