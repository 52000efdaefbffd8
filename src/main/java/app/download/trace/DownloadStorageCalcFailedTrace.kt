/*
 * Holds a single storage calculation failure message, serialized as error_msg, with the event name
 * passed to ErrorReporter.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 存储计算失败技术埋点（task_rd_tech_download_storage_calc_failed）
 */
data class PvDownloadStorageCalcFailedTrace(
    @SerializedName("error_msg") val errorMsg: String  // 错误信息
) : ErrorReporter(
    "task_rd_tech_download_storage_calc_failed"
) {
    /**
     * Replaces the generated toString under its own label.
     */
    override fun toString(): String {
        return "PvDownloadStorageCalcFailedTalreVex(errorMsg=$errorMsg)"
    }
}
