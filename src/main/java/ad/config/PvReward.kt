package ad.config

import com.google.gson.annotations.SerializedName

/**
 * 福利配置
 */
data class PvReward(
    @SerializedName("type") val type: String = "",
    @SerializedName("unlock_episode_count") val unlockEpisodes: Int = 0, // 免费集数
    @SerializedName("bonus_amount") val bonusAmount: Int = 0,
    @SerializedName("bonus_expire_days") val bonusExpireDays: Double = 0.0,
)
