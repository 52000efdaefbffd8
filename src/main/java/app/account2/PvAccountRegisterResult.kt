/*
 * Registration outcome report, sent under the event name that is passed to ErrorReporter.
 */
package app.account2

import com.google.gson.annotations.SerializedName
import app.AppLaunchInfo
import app.ForegroundMonitor
import app.report.ErrorReporter

/**
 * Both cost fields default to milliseconds since application onCreate and since
 * ForegroundMonitor's launch time, taken at construction.
 */
data class PvAccountRegisterResult(
    @SerializedName("result")
    private val result: String,
    @SerializedName("msg")
    private val msg: String? = null,
    @SerializedName("cost")
    private var cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationOnCreateTime(),
    @SerializedName("cost_ms")
    private var costMs: Long = System.currentTimeMillis() - ForegroundMonitor.getLaunchTimeObject()
) : ErrorReporter("task_rd_tech_register_account_result")
