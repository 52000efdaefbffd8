/*
 * Defines the record for a play request's outcome, logged as "task_rd_tech_play_request_result".
 * Callers must supply position, result, code and stage, while link, msg, type and both costs have
 * defaults.
 */
package analytics

import app.AppLaunchInfo
import app.ForegroundMonitor
import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

/**
 * Both costs are computed when the constructor runs, not when the event is sent. With a foreground
 * launch time of 2000 and the clock at 2600, costMs is 600.
 */
data class PvDeepLinkPlayRequestResult constructor(
    @SerializedName("position")
    private val position: String,
    @SerializedName("link")
    private val link: String? = null,
    @SerializedName("result")
    private val result: String,
    @SerializedName("code")
    private val code: Int,
    @SerializedName("stage")
    private val stage: Int,
    @SerializedName("msg")
    private val msg: String = "",
    @SerializedName("type")
    private val type: String = AppLaunchInfo.getLaunchType(),
    @SerializedName("cost")
    private var cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationLaunchTime(),
    @SerializedName("cost_ms")
    private var costMs: Long = System.currentTimeMillis() - ForegroundMonitor.getLaunchTimeObject()
) : ErrorReporter(
    "task_rd_tech_play_request_result"
)
