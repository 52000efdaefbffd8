/*
 * Extension helpers that read a task's current status and detect cancellation, which is ERROR with
 * code -9995.
 */
package com.torbedor.read.welriria.download.api.model

import app.model.DownloadTaskInfo

fun PvIDownloadTask.status() = statusFlow().value
fun DownloadTaskInfo.isCanceled(): Boolean {

    return status() == PvIDownloadTask.PvStatus.ERROR && errorCode == -9995

}
