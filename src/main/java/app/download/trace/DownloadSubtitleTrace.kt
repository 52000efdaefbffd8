/*
 * Holds one subtitle download result for a task key and an episode. The episode is identified by
 * lordeRexId (serialized as short_series_id) and episodeOrder, alongside a result string and an
 * optional language, error message, file size and cost time.
 */
package app.download.trace

import com.google.gson.annotations.SerializedName
import vd.ErrorReporter

/**
 * 下载字幕技术埋点（task_rd_tech_download_subtitle）
 */
data class PvDownloadSubtitleTrace(
    @SerializedName("key") val key: String,                 // 任务key
    @SerializedName("short_series_id") val lordeRexId: String,  // 短剧ID
    @SerializedName("episode_order") val episodeOrder: Int, // 剧集序号
    @SerializedName("result") val result: String,           // 结果
    @SerializedName("language") val language: String?,      // 字幕语言
    @SerializedName("error_msg") val errorMsg: String?,     // 错误信息
    @SerializedName("file_size") val fileSize: Long?,       // 文件大小
    @SerializedName("cost_time") val costTime: Long?        // 耗时
) : ErrorReporter(
    "task_rd_tech_download_subtitle"
) {
    /**
     * Replaces the generated toString; any null optional field prints as "null".
     */
    override fun toString(): String {
        return "PvDownloadSubtitleTalreVex(key=$key, lordeRexId=$lordeRexId, episodeOrder=$episodeOrder, " +
               "result=$result, language=$language, errorMsg=$errorMsg, fileSize=$fileSize, costTime=$costTime)"
    }
}
