/*
 * Report on an attempt to get the Google advertising ID, holding the result, error tag, link,
 * message and timings.
 */
package app.account2

import com.google.gson.annotations.SerializedName
import app.AppLaunchInfo
import app.ForegroundMonitor
import app.report.ErrorReporter

/**
 * Both cost fields default to milliseconds since application onCreate and since
 * ForegroundMonitor's launch time, taken at construction. time, isLimit and apiAvailability have
 * no defaults, so callers must pass them.
 */
data class PvRequestGoogleAdIdResult(
    @SerializedName("result")
    private val result: String,
    @SerializedName("tag")
    private val errorType: String = "",
    @SerializedName("link")
    private val link: String? = null,
    @SerializedName("msg")
    private val msg: String? = null,
    @SerializedName("cost")
    private var cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationOnCreateTime(),
    @SerializedName("cost_ms")
    private var costMs: Long = System.currentTimeMillis() - ForegroundMonitor.getLaunchTimeObject(),
    @SerializedName("cost_gaid")
    private val time: Long,
    @SerializedName("isLimit")
    private val isLimit: String?,
    @SerializedName("apiAvailability")
    private val apiAvailability: String?,
) : ErrorReporter("task_rd_tech_get_gaid_result")
