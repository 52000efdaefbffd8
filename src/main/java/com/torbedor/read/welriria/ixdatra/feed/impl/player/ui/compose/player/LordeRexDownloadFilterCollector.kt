/*
 * Wraps a flow collector and forwards each value downstream only while the given download task
 * info reports canceled.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.model.DownloadTaskInfo
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.isCanceled
import kotlinx.coroutines.flow.FlowCollector

private class LordeRexDownloadFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val info: DownloadTaskInfo,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException for any value that is not a PvStatus.
        val status = value as PvIDownloadTask.PvStatus
        // The check reads the task info, not the emitted value, so that one state decides for
        // every value.
        if (info.isCanceled()) {
            collector.emit(value)
        }
    }
}
