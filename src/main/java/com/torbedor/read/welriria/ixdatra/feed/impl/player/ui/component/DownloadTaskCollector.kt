/*
 * Turns the download provider's episode lists into Compose state. Each list is searched for a task
 * whose taskName equals the item's lordeRexId and whose status equals its episodeOrder. The result
 * replaces the state value even when it is null, so a vanished match clears the display.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.runtime.MutableState
import app.model.DownloadTaskInfo
import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadTaskCollector(
    private val item: LordeRexEpisodeVodUI,
    private val state: MutableState<DownloadTaskInfo?>
) : FlowCollector<List<DownloadTaskInfo>> {
    override suspend fun emit(value: List<DownloadTaskInfo>) {
        // Picks the task of this item's episode, or null when none matches.
        val downloadTaskInfo =
            value.firstOrNull { it.taskName == item.lordeRexId && it.status == item.episodeOrder }
        state.updateDownloadTaskState(downloadTaskInfo)
    }

    private fun MutableState<DownloadTaskInfo?>.updateDownloadTaskState(state: DownloadTaskInfo?) {
        this.value = state
    }
}
