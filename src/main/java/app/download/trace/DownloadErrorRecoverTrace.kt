/*
 * Holds one download error recovery event: task key, the task's numeric error code, a recovery
 * type, a numeric recovery result and an optional reason. The Kotlin name errorCode serializes as
 * task_error_code, which keeps it separate from code.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 下载错误恢复技术埋点（task_rd_tech_download_error_recover）
 */
data class PvDownloadErrorRecoverTrace(
    @SerializedName("key") val key: String,                 // 任务key
    @SerializedName("task_error_code") val errorCode: Int,  // 任务错误码
    @SerializedName("recover_type") val recoverType: String,// 恢复类型
    @SerializedName("code") val code: Int,                  // 恢复结果
    @SerializedName("reason") val reason: String?           // 原因
) : ErrorReporter(
    "task_rd_tech_download_error_recover"
) {
    /**
     * Replaces the generated toString under its own label.
     */
    override fun toString(): String {
        return "PvDownloadErrorRecoverTalreVex(key=$key, errorCode=$errorCode, recoverType=$recoverType, code=$code, reason=$reason)"
    }
}
