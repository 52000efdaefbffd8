/*
 * Filters download tasks to those whose savePath equals scene and whose taskName equals sid,
 * keeping list order; no match gives an empty list.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.model.DownloadTaskInfo

class AllDownloadTasksFlowFilter {
    operator fun invoke(
        scene: String,
        sid: String,
        tasks: List<DownloadTaskInfo>
    ): List<DownloadTaskInfo> {
        return tasks.filter { it.savePath == scene && it.taskName == sid }
    }
}
