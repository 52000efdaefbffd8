package analytics

import app.AppLaunchInfo
import app.ForegroundMonitor
import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

/**
 * 进入播放的短剧页面
 **/
data class PvDeepLinkEnterPlayPage constructor(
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
    "task_rd_tech_enter_play_page"
)
