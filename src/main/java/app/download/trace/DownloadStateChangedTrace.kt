/*
 * Holds one download state change for a task key: the old and new state as strings, plus the new
 * state's integer value under new_state_int. The event name is passed to ErrorReporter.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 下载状态变化技术埋点（task_rd_tech_download_state_changed）
 */
data class PvDownloadStateChangedTrace(
    @SerializedName("key") val key: String,                 // 任务key
    @SerializedName("old_state") val oldState: String,      // 旧状态
    @SerializedName("new_state") val newState: String,      // 新状态
    @SerializedName("new_state_int") val newStateInt: Int   // 新状态数值
) : ErrorReporter(
    "task_rd_tech_download_state_changed"
) {
    /**
     * All four fields are non-nullable, so the output never contains "null" for them.
     */
    override fun toString(): String {
        return "PvDownloadStateChangedTalreVex(key=$key, oldState=$oldState, newState=$newState, newStateInt=$newStateInt)"
    }
}
