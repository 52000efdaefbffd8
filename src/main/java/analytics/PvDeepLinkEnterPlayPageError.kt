/*
 * Defines the record for an error on entering a page, logged as "task_rd_tech_enter_page_error".
 * Gson writes each field under its @SerializedName key.
 */
package analytics

import app.AppLaunchInfo
import app.ForegroundMonitor
import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

/**
 * Any argument left out is filled in when the object is built, so the costs reflect that moment.
 * With a launch time of 1000 and the clock at 4500, cost is 3500. msg defaults to empty.
 */
data class PvDeepLinkEnterPlayPageError constructor(
    @SerializedName("position")
    private val position: String,
    @SerializedName("link")
    private val link: String? = null,
    @SerializedName("type")
    private val type: String = AppLaunchInfo.getLaunchType(),
    @SerializedName("cost")
    private var cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationLaunchTime(),
    @SerializedName("cost_ms")
    private var costMs: Long = System.currentTimeMillis() - ForegroundMonitor.getLaunchTimeObject(),
    @SerializedName("msg")
    private val msg: String = ""
) : ErrorReporter(
    "task_rd_tech_enter_page_error"
)
