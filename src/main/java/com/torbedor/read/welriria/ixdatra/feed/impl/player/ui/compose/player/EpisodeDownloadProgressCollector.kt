/*
 * EpisodeDownloadProgressCollector receives download tasks from a flow and writes each task's
 * progress into the matching episode item of the adapter. It then refreshes only that row, using a
 * partial payload.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import adapter.EpisodeAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI
import app.model.DownloadTaskInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 下载进度收集器。
 */
class EpisodeDownloadProgressCollector(
    private val adapter: EpisodeAdapter,
) : FlowCollector<DownloadTaskInfo> {
    /**
     * The index is task.status minus one; for example, status 3 updates position 2.
     */
    override suspend fun emit(task: DownloadTaskInfo) {
        // The 1-based item id maps to a 0-based position. Missing positions and padding entries
        // are ignored.
        val index = task.status - 1
        val item = adapter.items.getOrNull(index) as? PvDownloadEpisodeSelectionUI
        // The progress value comes from the task's progress flow as it is at the moment emit is
        // called.
        item?.let { ui ->
            ui.progress = task.progressFlow().value.progress
            (adapter as RecyclerView.Adapter<*>).notifyItemChanged(
                index,
                PvDownloadEpisodeSelectionUI.Payload.Stub,
            )
        }
    }
}
