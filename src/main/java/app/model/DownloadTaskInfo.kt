/*
 * Adds read-only views of a download task's identity, state, byte counts and destination on top of
 * PvIDownloadTask, for implementers to supply.
 */
package app.model

import com.torbedor.read.welriria.download.api.model.PvIDownloadTask

interface DownloadTaskInfo : PvIDownloadTask {
    val taskName: String
    val status: Int
    val progress: Int
    val totalBytes: Long
    val savePath: String
    val fileName: String
    val errorCode: Int
    val downloadedBytes: Long
    val url: String
}
