/*
 * Defines the record for the app going to the background, logged as "task_rd_tech_on_background".
 * Every field has a default, so it can be built with no arguments.
 */
package analytics

import app.AppLaunchInfo
import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

/**
 * It has no costMs or position, only cost since AppLaunchInfo's launch time, and scene defaults to
 * empty.
 */
data class PvOnBackgroundEvent constructor(
    @SerializedName("type")
    private val type: String = AppLaunchInfo.getLaunchType(),
    @SerializedName("cost")
    private var cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationLaunchTime(),
    @SerializedName("scene")
    private val scene: String = ""
) : ErrorReporter(
    "task_rd_tech_on_background"
)
