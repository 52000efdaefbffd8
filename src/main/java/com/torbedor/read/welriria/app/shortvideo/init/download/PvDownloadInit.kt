/*
 * Reacts at app start to network changes, account switches and interaction events for the download
 * feature. onInit registers TaskEventCollector with PvInteractionCenterImpl and starts two
 * coroutines. One watches network state: on mobile it clears active tasks, and on Wi-Fi it resumes
 * the current user's paused or failed tasks. The other watches the account session: it clears
 * caches and clears active tasks whose savePath differs from the session value. Both paths load
 * tasks through fetchTasks, then pass them to pauseAll or resumeAll.
 */
package com.torbedor.read.welriria.app.shortvideo.init.download

import android.app.Application
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.common_business.app.center.impl.PvInteractionCenterImpl
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.download.impl.db.repository.PvUserSeriesRepository
import com.torbedor.read.welriria.download.impl.service.PvLordeRexCache
import com.torbedor.read.welriria.net.api.PvNetworkMonitor
import com.torbedor.read.welriria.net.impl.PvNetworkMonitorObj
import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvDrmManager
import download.provider.DownloadProviderHelper
import app.model.DownloadTaskInfo
import app.interaction.PvInteractionCenter.PvLordeRexCollectStatus
import app.interaction.PvInteractionCenter.PvLordeRexCollectTarget
import app.interaction.PvInteractionCenter.PvLordeRexEpisodeLikeStatus
import app.interaction.PvInteractionCenter.PvLordeRexEpisodeLikeTarget
import event.PvInteraction
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock

object PvDownloadInit : BaseInitializer() {

    /**
     * Statuses that resumeAll may restart on Wi-Fi; ERROR is included, so failed tasks are retried
     * too, and PvINIT also appears in activeStatuses.
     */
    val pausableStatuses = arrayOf(
        PvIDownloadTask.PvStatus.PvINIT,
        PvIDownloadTask.PvStatus.SUSPENDING,
        PvIDownloadTask.PvStatus.SUSPENDED,
        PvIDownloadTask.PvStatus.ERROR
    )
    /**
     * Statuses that get clear() when the network turns mobile or the session changes.
     */
    val activeStatuses = arrayOf(
        PvIDownloadTask.PvStatus.PvINIT,
        PvIDownloadTask.PvStatus.WAITING,
        PvIDownloadTask.PvStatus.RUNNING
    )

    /**
     * Both coroutines run in GlobalScope, so they live for the whole process and are tied to no
     * lifecycle.
     */
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        // 初始化交互中心的事件收集器
        PvInteractionCenterImpl.collectInteraction(TaskEventCollector)

        GlobalScope.launch {
            observeNetworkChange()
        }
        GlobalScope.launch {
            observeUserChange()
        }
    }

    /**
     * 监听用户切换, 暂停非当前用户的任务
     */
    private suspend fun observeUserChange() {
        // distinctUntilChanged skips a repeated session value, so caches are cleared only on a
        // real change; tasks whose savePath equals the session value are left running.
        requireAccount().observeSession().distinctUntilChanged().collect { userName ->
            PvLordeRexCache.clear()
            PvDrmManager.clearCache()

            // 暂停非当前用户的任务
            val otherUserTasks = fetchTasks {
                it.status() in activeStatuses && it.savePath != userName
            }
            pauseAll(otherUserTasks, "切换用户，暂停非当前用户的任务")
        }
    }

    private suspend fun observeNetworkChange() {
        PvNetworkMonitorObj.observeState()
            .distinctUntilChanged()
            .collectLatest { state ->
                PvLOG.logDebug("PvDownloadInit", "【下载】手机网络变更 -> $state")

                if (state == PvNetworkMonitor.PvState.MOBILE) {
                    val target = fetchTasks {
                        it.status() in activeStatuses
                    }
                    pauseAll(target, "切换到手机网络")
                } else if (state == PvNetworkMonitor.PvState.WIFI) {
                    // first() reads the current session once, so only that user's tasks are
                    // resumed.
                    val userName = requireAccount().observeSession().first()
                    val target = fetchTasks {
                        it.status() in pausableStatuses && it.savePath == userName
                    }
                    resumeAll(target, "切换到Wifi网络")
                }
            }
    }

    // 用于加载指定条件的任务
    private suspend fun fetchTasks(predicate: (DownloadTaskInfo) -> Boolean): List<DownloadTaskInfo> {
        // With no provider, the result is an empty list, so pauseAll and resumeAll both do
        // nothing.
        return DownloadProviderHelper.getDownloadProvider()?.loadEpisodes()
            ?.filter(predicate) ?: emptyList()
    }

    private suspend fun resumeAll(tasks: List<DownloadTaskInfo>, msg: String) {
        if (tasks.isNotEmpty()) {
            PvLOG.logDebug("PvDownloadInit", "【下载】$msg，开始任务，共计 ${tasks.size} 条")
            // The shared task mutex is held for the whole loop, and tasks resume in ascending
            // totalBytes order, so 10 MB starts before 50 MB.
            PvIDownloadTask.mutex.withLock {
                for (task in tasks.sortedWith(PriorityComparator())) {
                    task.resume(false)
                }
            }
        }
    }

    /**
     * Not suspending and takes no mutex; tasks are cleared in status order.
     */
    private fun pauseAll(tasks: List<DownloadTaskInfo>, msg: String) {
        if (tasks.isNotEmpty()) {
            PvLOG.logDebug("PvDownloadInit", "【下载】$msg 暂停任务，共计 ${tasks.size} 条")
            for (task in tasks.sortedWith(SortKeyComparator())) {
                task.clear()
            }
        }
    }


    private class SortKeyComparator : Comparator<DownloadTaskInfo> {
        /**
         * compareValues sorts a null before any non-null value.
         */
        override fun compare(a: DownloadTaskInfo, b: DownloadTaskInfo): Int = compareValues(a.status, b.status)
    }

    private class PriorityComparator : Comparator<DownloadTaskInfo> {
        override fun compare(a: DownloadTaskInfo, b: DownloadTaskInfo): Int = compareValues(a.totalBytes, b.totalBytes)
    }

    object TaskEventCollector : FlowCollector<PvInteraction<*>> {
        override suspend fun emit(value: PvInteraction<*>) {
            handleEvent(value)
        }

        /**
         * An event whose target and status types do not match either pair is ignored.
         */
        private suspend fun handleEvent(interaction: PvInteraction<*>) {
            val status = interaction.status()
            val target = interaction.target
            when (target) {
                is PvLordeRexCollectTarget -> if (status is PvLordeRexCollectStatus) {
                    // 收藏状态变化在这里处理
                    PvUserSeriesRepository.updateLordeRexCollectStatus(target.lordeRexId, status.status)
                }

                is PvLordeRexEpisodeLikeTarget -> if (status is PvLordeRexEpisodeLikeStatus) {
                    // 剧集点赞状态变化在这里处理
                    PvUserSeriesRepository.updateLordeRexEpisodeLikeStatus(target.lordeRexId, target.episodeOrder, status.status)
                }
            }
        }
    }
}
