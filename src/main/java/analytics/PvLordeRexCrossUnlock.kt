package analytics

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

/**
 * description: 跨集解锁监控
 */
data class PvLordeRexCrossUnlock(
    @SerializedName("play_id")
    val lordeRexId: String,

    @SerializedName("episodes_order")
    val startOrder: Int,

    @SerializedName("episodes_order2")
    val endOrder: Int,
) : ErrorReporter("task_rd_tech_cross_episode_unlock")
