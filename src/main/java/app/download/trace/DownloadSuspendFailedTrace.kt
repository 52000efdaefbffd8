/*
 * Holds one failed suspend of a download task: the task key, the retry count, the final state as a
 * string and an optional reason. The event name is passed to ErrorReporter.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 暂停失败技术埋点（task_rd_tech_download_suspend_failed）
 */
data class PvDownloadSuspendFailedTrace(
    @SerializedName("key") val key: String,                 // 任务key
    @SerializedName("retry_count") val retryCount: Int,     // 重试次数
    @SerializedName("final_state") val finalState: String,  // 最终状态
    @SerializedName("reason") val reason: String?           // 原因
) : ErrorReporter(
    "task_rd_tech_download_suspend_failed"
) {
    /**
     * Replaces the generated toString; a null reason prints as "null".
     */
    override fun toString(): String {
        return "PvDownloadSuspendFailedTalreVex(key=$key, retryCount=$retryCount, finalState=$finalState, reason=$reason)"
    }
}
