package analytics

import app.AppLaunchInfo
import app.ForegroundMonitor
import com.google.gson.annotations.SerializedName
import tracking.ErrorReporter

/**
 * 深链入口进入收银台页面【task_rd_tech_enter_cashier_page】
 *
 * @param position 深链链接入口位置
 * @param link 深链链接，可为空
 * @param type 启动类型
 * @param cost 自应用启动起的耗时（毫秒）
 * @param costMs 自首个 Activity 创建起的耗时（毫秒）
 */
data class PvDeepLinkEnterCashierPage(
    @SerializedName("position")
    private val position: String,
    @SerializedName("link")
    private val link: String? = null,
    @SerializedName("type")
    private val type: String = AppLaunchInfo.getLaunchType(),
    @SerializedName("cost")
    private var cost: Long = System.currentTimeMillis() - AppLaunchInfo.getApplicationLaunchTime().toLong(),
    @SerializedName("cost_ms")
    private var costMs: Long = System.currentTimeMillis() - ForegroundMonitor.getLaunchTimeObject().toLong()


) : ErrorReporter(
    "task_rd_tech_enter_cashier_page"
)
