/*
 * Holds one failed task creation for an episode identified by lordeRexId (serialized as
 * short_series_id) and episodeOrder. The key is nullable, while the reason is required.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 任务创建失败技术埋点（task_rd_tech_download_task_create_failed）
 */
data class PvDownloadTaskCreateFailedTrace(
    @SerializedName("key") val key: String?,                // 任务key
    @SerializedName("short_series_id") val lordeRexId: String,  // 短剧ID
    @SerializedName("episode_order") val episodeOrder: Int, // 剧集序号
    @SerializedName("reason") val reason: String            // 失败原因
) : ErrorReporter(
    "task_rd_tech_download_task_create_failed"
) {
    /**
     * A null key prints as "null" in this string.
     */
    override fun toString(): String {
        return "PvDownloadTaskCreateFailedTalreVex(key=$key, lordeRexId=$lordeRexId, episodeOrder=$episodeOrder, reason=$reason)"
    }
}
