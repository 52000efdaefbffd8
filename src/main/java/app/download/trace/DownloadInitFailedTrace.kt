/*
 * Holds one download initialization failure: an optional error code and message plus a task count.
 * Gson serializes them as error_code, error_msg and task_count, and the event name is passed to
 * ErrorReporter.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 下载初始化失败技术埋点（task_rd_tech_download_init_failed）
 */
data class PvDownloadInitFailedTrace(
    @SerializedName("error_code") val errorCode: String?,  // 错误码
    @SerializedName("error_msg") val errorMsg: String?,    // 错误信息
    @SerializedName("task_count") val taskCount: Int       // 任务数
) : ErrorReporter(
    "task_rd_tech_download_init_failed"
) {
    override fun toString(): String {
        return "PvDownloadInitFailedTalreVex(errorCode=$errorCode, errorMsg=$errorMsg, taskCount=$taskCount)"
    }
}
