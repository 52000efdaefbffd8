/*
 * Holds one download-completion event: a task key, a result, and an optional error code and
 * message. Gson field names are set by @SerializedName, and the event name is passed to
 * ErrorReporter.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 下载完成技术埋点（task_rd_tech_download_state_changed）
 */
data class PvDownloadCompleteTrace(
    @SerializedName("key") val key: String,                 // 任务key
    @SerializedName("result") val result: String,           // 结果
    @SerializedName("code") val code: String?,              // 错误码
    @SerializedName("msg") val msg: String?                 // 错误信息
) : ErrorReporter(
    "task_rd_tech_download_state_changed"
) {
    /**
     * Replaces the toString the data class would generate; a null code or msg prints as "null".
     */
    override fun toString(): String {
        return "PvDownloadCompleteTalreVex(key=$key, result=$result, code=$code, msg=$msg)"
    }
}
