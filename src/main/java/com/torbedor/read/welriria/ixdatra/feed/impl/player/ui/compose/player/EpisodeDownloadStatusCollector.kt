/*
 * Applies one download task update to the matching item of the episode adapter, redraws that item
 * with a marker payload, and then recomputes the selection counts in selectInfo. A canceled task
 * resets the item to UNSELECT; otherwise its status is mapped from the task's current status flow
 * value.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import adapter.EpisodeAdapter
import androidx.compose.runtime.MutableState
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.read.welriria.download.api.model.isCanceled
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI
import app.model.DownloadTaskInfo
import app.unlock.SelectInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 下载状态收集器。
 */
class EpisodeDownloadStatusCollector(
    private val adapter: EpisodeAdapter,
    private val selectInfo: MutableState<SelectInfo>,
) : FlowCollector<DownloadTaskInfo> {
    override suspend fun emit(task: DownloadTaskInfo) {
        updateStatus(task)
    }

    private fun updateStatus(task: DownloadTaskInfo) {
        // The adapter position is task.status minus one, so a value of 1 targets the first item.
        // Positions out of range, or items that are not selection items, are skipped.
        val index = task.status - 1
        val item = adapter.items.getOrNull(index) as? PvDownloadEpisodeSelectionUI
        item?.let { ui ->
            if (task.isCanceled()) {
                ui.status = PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT
            } else {
                ui.status = PvDownloadEpisodeSelectionUI.toUiStatus(task.statusFlow().value)
            }
            (adapter as RecyclerView.Adapter<*>).notifyItemChanged(
                index,
                PvDownloadEpisodeSelectionUI.Payload.Marker,
            )
        }
        // Runs even when no item matched, so the counts always reflect the whole adapter list.
        selectInfo.setSelectionPair(selectionCounts(adapter.items))
    }
}
