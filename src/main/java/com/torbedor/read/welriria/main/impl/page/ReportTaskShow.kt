/*
 * Sends the task's resource type, event position, id and shown play id to the operation manager.
 * It does nothing when no manager instance exists.
 */
package com.torbedor.read.welriria.main.impl.page

import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import operation.tab.OperationManager

/**
 * 上报运营任务
 *
 * @param task 任务
 */
suspend fun reportTaskShow(task: PvOperationTaskBean) {
    OperationManager.getInstanceOrNull()?.reportOperationEvent(
        task.resType, task.eventPos, task.taskId, task.curShowPlayInfo?.playId ?: ""
    )
}
