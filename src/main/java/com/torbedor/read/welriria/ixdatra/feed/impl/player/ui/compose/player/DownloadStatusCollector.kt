/*
 * Sends the task given at construction to the view model's stateChannel on each status emission,
 * by way of handleStatus; the emitted status value is not used.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import app.model.DownloadTaskInfo
import kotlinx.coroutines.flow.FlowCollector

class DownloadStatusCollector(private val model: PvLordeRexPlayerViewModel, private val task: DownloadTaskInfo) : FlowCollector<PvIDownloadTask.PvStatus> {
    override suspend fun emit(value: PvIDownloadTask.PvStatus) {
        handleStatus(value)
    }

    private suspend fun handleStatus(status: PvIDownloadTask.PvStatus) {
        model.stateChannel.send(task)
    }
}
