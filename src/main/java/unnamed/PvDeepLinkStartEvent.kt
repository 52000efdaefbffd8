/*
 * Records a deep link start under a fixed ErrorReporter key.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import app.AppLaunchInfo
import tracking.ErrorReporter

/**
 * Defaults are evaluated when the event is built: with launch time 1000 and now 1500, cost is 500
 * ms.
 */
data class PvDeepLinkStartEvent(
    @SerializedName("position")
    val position: String,
    @SerializedName("link")
    val link: String?,
    @SerializedName("type")
    val type: String = AppLaunchInfo.getLaunchType(),
    @SerializedName("cost")
    val cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationLaunchTime()
) : ErrorReporter("task_rd_tech_deeplink_start")
