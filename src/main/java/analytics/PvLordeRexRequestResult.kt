package analytics

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

/**
 * description: 短剧数据请求结果监控
 */
data class PvLordeRexRequestResult(
    @SerializedName("play_id")
    val lordeRexId: String,

    @SerializedName("episodes_order")
    val startOrder: Int,

    @SerializedName("episodes_order2")
    val endOrder: Int,

    @SerializedName("scene")
    val scene: String,

    @SerializedName("result")
    val result: String,

    @SerializedName("code")
    val code: Int,

    @SerializedName("msg")
    val msg: String,

    @SerializedName("cost")
    var cost: Long,
) : ErrorReporter("task_rd_tech_short_series_request_result")
