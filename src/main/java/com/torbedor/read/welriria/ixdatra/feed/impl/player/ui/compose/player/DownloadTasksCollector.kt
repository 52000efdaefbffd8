/*
 * Turns each emitted download task list into two coroutines per task on the given scope, one
 * collecting the task's status flow and one its progress flow, both feeding collectors tied to the
 * shared ViewModel.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.model.DownloadTaskInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 下载任务列表流收集器
 *
 * 收集下载任务列表流，对每个任务启动状态和进度流收集子协程。
 */
internal class DownloadTasksCollector(
    private val scope: CoroutineScope,
    private val model: PvLordeRexPlayerViewModel,
) : FlowCollector<List<DownloadTaskInfo>> {
    override suspend fun emit(value: List<DownloadTaskInfo>) {
        // Launched jobs are not kept here, so a task in a later list gets fresh collectors.
        value.forEach { task ->
            scope.launch {
                task.statusFlow().collect(DownloadStatusCollector(model, task))
            }
            scope.launch {
                task.progressFlow().collect(DownloadProgressCollector(model, task))
            }
        }
    }
}
