/*
 * Builds the download-detail lists from tasks chosen by the inherited filterUsrTaskWithLordeRex
 * predicate filter, and sends tracking events for the mobile-network window. downloadingUiList
 * keeps every task that is not completed, canceling or canceled, wraps each in a DownloadItem,
 * sorts by totalBytes then status, and marks selection from selectedKeys. runningUiList keeps only
 * running or waiting tasks in upstream order. Both lists start empty and stay shared for 5 seconds
 * after the last collector leaves.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import androidx.lifecycle.viewModelScope
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask.PvStatus
import com.torbedor.read.welriria.download.api.model.isCanceled
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.PvDownloadViewModel
import app.model.DownloadTaskInfo
import app.download.model.DownloadItem
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import org.json.JSONObject
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags

class PvDownloadDetailViewModel : PvDownloadViewModel() {

    companion object {}

    override val TAG get() = tag
    private val tag = "DownloadingViewModel"

    /**
     * Read by downloadingUiList's onEach each time a list is emitted, so assigning a new set
     * changes the selected flags only when the upstream tasks next change.
     */
    var selectedKeys: Set<String> = emptySet()

    /* 下载中 Tab 列表 */
    val downloadingUiList: StateFlow<List<DownloadItem>> =
        filterUsrTaskWithLordeRex { item ->
            isDownloading(item.task)
        }
            .map { list ->
                list.map { DownloadItem(it.lordeRex, it.task) }
                    .sortedWith(TieBreakOrderComparator(PrimaryOrderComparator()))
            }
            .onEach { list ->
                list.forEach { item ->
                    item.selected = selectedKeys.contains(item.task.key)
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /* 「下载中」Tab：排除已完成/已取消 */
    private fun isDownloading(task: DownloadTaskInfo): Boolean =
        task.status() != PvStatus.COMPLETED &&
                task.status() != PvStatus.CANCELING &&
                !task.isCanceled()

    /* 「下载中」Tab：只保留运行中或等待中的 */
    val runningUiList: StateFlow<List<DownloadItem>> =
        filterUsrTaskWithLordeRex { item ->
            isRunning(item.task)
        }
            .map { it.map { item -> DownloadItem(item.lordeRex, item.task) } }   // 包一层
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * status() is called twice here, and runningUiList keeps upstream order because it does no
     * sorting.
     */
    private fun isRunning(task: DownloadTaskInfo): Boolean {
        return task.status() == PvStatus.RUNNING || task.status() == PvStatus.WAITING
    }

    /** 一级排序：按 totalBytes 升序 */
    private class PrimaryOrderComparator : Comparator<DownloadItem> {
        /**
         * A 100-byte task sorts before a 200-byte one, so the smallest downloads appear first.
         */
        override fun compare(o1: DownloadItem, o2: DownloadItem): Int {
            return compareValues(o1.task.totalBytes, o2.task.totalBytes)
        }
    }

    /** 一级排序完全相同，增加二级规则：status 递增
     * delegate 是一级比较器，如果一级没分出胜负，就用 status 再比一次.
     * */
    private  class TieBreakOrderComparator(private val delegate: Comparator<DownloadItem>) :
        Comparator<DownloadItem> {
        override fun compare(o1: DownloadItem, o2: DownloadItem): Int {
            val primary = delegate.compare(o1, o2)
            // When both tasks have, for example, 500 total bytes, the delegate returns 0 and the
            // status field's natural order decides.
            return if (primary != 0) primary
            else o1.task.status.compareTo(o2.task.status)  // status 递增
        }
    }

    fun trackClick(track: Trackable?, content: String) {
        // A null track sends nothing. Otherwise putIfAbsent fills params, and the content string
        // goes with the click_window event.
        track?.let {
            val params = JSONObject()
            putIfAbsent(params, "content", content)
            putIfAbsent(params, "window_name", "mobile network")
            it.trackWithFlags("click_window", params)
        }
    }

    fun trackPopWindow(track: Trackable?) {
        // Null-safe like trackClick, but it only records that the window popped and sends no
        // content field.
        track?.let {
            val params = JSONObject()
            putIfAbsent(params, "window_name", "mobile network")
            it.trackWithFlags("pop_window", params)
        }
    }
}
