/*
 * Sends the task given at construction to the view model's downloadEvents on each progress
 * emission. The progress value itself is ignored, so every update sends the same task.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.model.DownloadTaskInfo
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import kotlinx.coroutines.flow.FlowCollector

/**
 * 下载进度收集器
 *
 * 每收到一次进度，就把对应任务发送到 [PvLordeRexPlayerViewModel.downloadEvents]。
 */
internal class DownloadProgressCollector(
    private val model: PvLordeRexPlayerViewModel,
    private val task: DownloadTaskInfo,
) : FlowCollector<PvIDownloadTask.PvProgress> {
    override suspend fun emit(value: PvIDownloadTask.PvProgress) {
        model.downloadEvents.send(task)
    }
}
