/*
 * Holds the app's startup settings parsed from JSON, with each field bound to a snake_case key
 * through Gson's @SerializedName. Because the class has a no-arg constructor, a key missing from
 * the JSON leaves that field at its initial value, either null or false or 0. It nests UpgradeInfo
 * and SwitchConfig, and their own equals and hashCode are used when two configs are compared.
 * equals and hashCode cover the same eight fields, so equal configs always hash alike.
 */
package app.config2

import com.google.gson.annotations.SerializedName

class AppInitConfig {

    /**
     * 总分策略列表
     */
    @SerializedName("popup_rule_list")
    var popupRuleList :List<String> ? = null
    /**
     * 首次登陆奖励金币数量
     */
    @SerializedName("sign_up_bonus_coins")
    private var signUpBonusCoins: Int = 0

    @SerializedName("fb_login_switch")
    var fbLoginSwitch: Boolean = false

    @SerializedName("version_switch")
    var versionSwitch: Boolean  = false
    /**
     * Null when the key is absent; UpgradeInfo itself decides whether an upgrade prompt applies.
     */
    @SerializedName("upgrade_check")
    var upgradeCheck:UpgradeInfo? = null
    /**
     * 内部消息推送
     */
    @SerializedName("inapp_message_enable")
    var inAppMessageEnable:Int? = null
    @SerializedName("switch_config")
    var switchConfig:SwitchConfig ?= null
    @SerializedName("firebase_upload_enable")
    var firebaseUploadEnable:Boolean = false

    /**
     * Field-by-field comparison: the list is compared element by element in order, and the nested
     * objects use their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInitConfig) return false

        if (popupRuleList != other.popupRuleList) return false
        if (signUpBonusCoins != other.signUpBonusCoins) return false
        if (fbLoginSwitch != other.fbLoginSwitch) return false
        if (versionSwitch != other.versionSwitch) return false
        if (upgradeCheck != other.upgradeCheck) return false
        if (inAppMessageEnable != other.inAppMessageEnable) return false
        if (switchConfig != other.switchConfig) return false
        if (firebaseUploadEnable != other.firebaseUploadEnable) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0 and each step multiplies by 31, so the same values in a different
        // field order give a different hash.
        var result = popupRuleList?.hashCode() ?: 0
        result = 31 * result + signUpBonusCoins.hashCode()
        result = 31 * result + fbLoginSwitch.hashCode()
        result = 31 * result + versionSwitch.hashCode()
        result = 31 * result + (upgradeCheck?.hashCode() ?: 0)
        result = 31 * result + (inAppMessageEnable?.hashCode() ?: 0)
        result = 31 * result + (switchConfig?.hashCode() ?: 0)
        result = 31 * result + firebaseUploadEnable.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed labels differ from the property names, for example popupRuleList is shown as
        // scoreStrategyList.
        return "PvAppInitConfig(scoreStrategyList=$popupRuleList, firstLoginRewardBonus=$signUpBonusCoins, fbLoginSwitch=$fbLoginSwitch, versionSwitch=$versionSwitch, upgradeInfo=$upgradeCheck, inAppMsgEnable=$inAppMessageEnable, switchConfig=$switchConfig, firebaseUploadEnable=$firebaseUploadEnable)"
    }


}
