package ad.config

import com.google.gson.annotations.SerializedName

/**
 * 广告策略配置
 */
data class PvRuleAndReward(
    @SerializedName("round") val round: Int = 1, // 轮次
    @SerializedName("reward") val reward: PvReward? = null, // 福利配置
    @SerializedName("cashier_retention_rule") val cashierRetentionRule: CashierRetentionRule? = null, // 收银台挽留规则
    @SerializedName("floating_rule") val floatRule: FloatingRule? = null, // 播放器悬浮贴片规则
    @SerializedName("limited_drama_rule") val limitedDramaRule: LimitedAdRule? = null, // 短剧限免规则
    @SerializedName("splash_rule") val splashRule: PvSplashRule? = null, // 闪屏广告 上报规则
    @SerializedName("home_interstitial_rule") val homeInterRule: HomeInterRule? = null, // 首页插页广告规则
)
