package analytics

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

/**
 * description: 集数免费监控
 */
data class PvLordeRexFeeZero(
    @SerializedName("play_id")
    val lordeRexId: String,

    @SerializedName("episodes_order")
    val order: Int,

    @SerializedName("type")
    val unlockType: Int,
) : ErrorReporter("task_rd_tech_fee_zero")
