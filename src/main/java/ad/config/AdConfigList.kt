package ad.config

import com.google.gson.annotations.SerializedName

class AdConfigList(
    @SerializedName("config_list")
    val configList: List<AdSceneConfig>? = null
) {

    /**
     * Equality compares the lists element by element and in order, so it depends on
     * AdSceneConfig.equals.
     */
    override fun hashCode(): Int {
        return configList?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdConfigList) return false

        if (configList != other.configList) return false

        return true
    }

    override fun toString(): String {
        return "PvAdStrategyBean(configList=$configList)"
    }

    companion object
}
