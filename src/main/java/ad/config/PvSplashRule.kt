package ad.config

import com.google.gson.annotations.SerializedName

/**
 * 闪屏规则
 */
data class PvSplashRule(
    @SerializedName("max_daily_show") val maxDailyShow: Int = 0,
    @SerializedName("interval") val interval: Int = 0,
    @SerializedName("max_wait_time") val maxWaitTime: Int = 0,
)
