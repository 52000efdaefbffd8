/*
 * Turns the download tasks that the parent's filterUsrTaskWithLordeRex supplies into UI state for
 * a download manager screen. It builds a pending list, a single task to show as running, and
 * completed tasks grouped into series. Each list is a StateFlow in viewModelScope that starts
 * empty and keeps its upstream alive for five seconds after the last collector leaves. Item
 * selection flags are copied from selectedKeys whenever a list emits.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.mgr

import androidx.lifecycle.viewModelScope
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.isCanceled
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.PvDownloadViewModel
import app.download.model.DownloadItem
import app.download.model.SeriesDownloadGroup
import app.model.DownloadTaskInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

class PvDownloadManagerViewModel : PvDownloadViewModel() {
    val pendingUiListStateFlow: StateFlow<List<DownloadItem>> =
        filterUsrTaskWithLordeRex { it.task.isPending }.map {
            it.map { item -> DownloadItem(item.lordeRex, item.task) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val runningUiList: StateFlow<List<DownloadItem>> =
        filterUsrTaskWithLordeRex { it.task.isRunning }.map {
            it.map { item -> DownloadItem(item.lordeRex, item.task) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    // 优先取运行中的任务，否则取等待中的任务
    val runningUiListStateFlowToShow: StateFlow<List<DownloadItem>> = runningUiList.combine(
        pendingUiListStateFlow
    ) { runningUiList, pendingUiList ->
        listOfNotNull(runningUiList.minByOrNull { it.task.totalBytes }
            ?: pendingUiList.minByOrNull { it.task.totalBytes })
    }.onEach {
        // selectedKeys is read at emission time, so a later change to it shows only on the next
        // emission.
        it.forEach { value ->
            value.selected = selectedKeys.contains(value.task.key)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val downloadedUiListStateFlow: StateFlow<List<SeriesDownloadGroup>> =
        filterUsrTaskWithLordeRex { it.task.isCompleted }.map { it ->
            // 按剧集（taskName）分组，多集添加到同一剧集
            val byTaskName = it.groupBy { it.task.taskName }
            // Groups are never empty, so a group is dropped only when its first item has a null
            // lordeRex. Groups are ordered by their smallest task size, largest first: minimums 5
            // and 20 give the 20 group first.
            byTaskName.mapNotNull { (taskName, tasks) ->
                val series = tasks.firstOrNull()?.lordeRex ?: return@mapNotNull null
                val set = tasks.map { it.task }.toSet()
                SeriesDownloadGroup(series, set, set.minOf { it.totalBytes })
            }.sortedWith { o1, o2 ->
                // 降序排列
                compareValues(o2.minTotalBytes, o1.minTotalBytes)
            }
        }.onEach {
            // Groups are matched by series id, not by task key.
            it.forEach { value ->
                value.selected = selectedKeys.contains(value.series.seriesId)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // 选中项的 key 集合
    var selectedKeys: Set<String> = emptySet()
    val selectedKeyFlow = MutableStateFlow<String?>(null)

    private val DownloadTaskInfo.isRunning: Boolean
        get() = status() == PvIDownloadTask.PvStatus.RUNNING

    private val DownloadTaskInfo.isPending: Boolean
        get() = when {
            status() == PvIDownloadTask.PvStatus.COMPLETED -> false
            status() == PvIDownloadTask.PvStatus.CANCELING -> false
            isCanceled() -> false
            else -> true
        }
    private val DownloadTaskInfo.isCompleted: Boolean
        get() = status() == PvIDownloadTask.PvStatus.COMPLETED

    companion object {}

    override val TAG: String get() {
        return "PvDownloadManagerViewModel"
    }
}
