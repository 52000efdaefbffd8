/*
 * Defines the record for leaving the play page, logged as "task_rd_tech_exit_play_page". It uses
 * the same position, link, type and cost fields as the other deep-link events.
 */
package analytics

import app.AppLaunchInfo
import app.ForegroundMonitor
import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

/**
 * cost is measured from AppLaunchInfo's launch time and costMs from ForegroundMonitor's value,
 * both against the clock when the constructor runs.
 */
data class PvDeepLinkExitPlayPage constructor(
    @SerializedName("position")
    private val position: String,
    @SerializedName("link")
    private val link: String? = null,
    @SerializedName("type")
    private val type: String = AppLaunchInfo.getLaunchType(),
    @SerializedName("cost")
    private var cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationLaunchTime(),
    @SerializedName("cost_ms")
    private var costMs: Long = System.currentTimeMillis() - ForegroundMonitor.getLaunchTimeObject()
) : ErrorReporter(
    "task_rd_tech_exit_play_page"
)
