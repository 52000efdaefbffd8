/*
 * Holds the login and email-binding settings that Gson reads from the JSON keys named in each
 * @SerializedName. Each page group (player, recharge, home, list and login page) has optional
 * login and email-bind PopupConfig entries, and the login page has only an email-bind entry. Every
 * parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps 0, "" or null
 * for any key missing from the JSON. hasEmail is the only var, so it can be changed after parsing,
 * while the other fields stay fixed.
 */
package app.account

import com.google.gson.annotations.SerializedName

/**
 * 登录绑定配置数据类
 * 用于解析登录与邮箱绑定相关的配置信息
 *
 * @property bindEmailBonus 绑定邮箱可获得的奖励数量
 * @property userName 用户名
 * @property hasEmail 是否已绑定邮箱
 * @property timeInterval 对应字段 limit_count
 * @property playerLoginConfig 播放页的登录弹窗配置
 * @property playBindEmailConfig 播放页的邮箱绑定弹窗配置
 * @property rechargeLoginConfig 充值页的登录弹窗配置
 * @property rechargeBindEmailConfig 充值页的邮箱绑定弹窗配置
 * @property homeLoginConfig 首页的登录弹窗配置
 * @property homeBindEmailConfig 首页的邮箱绑定弹窗配置
 * @property listLoginConfig 列表页的登录弹窗配置
 * @property listBindEmailConfig 列表页的邮箱绑定弹窗配置
 * @property loginPageBindEmailConfig 登录页的邮箱绑定弹窗配置
 */
data class LoginBindConfigData(
    @SerializedName("email_bind_bonus")
    val bindEmailBonus: Int = 0,
    @SerializedName("user_name")
    val userName: String = "",
    @SerializedName("has_email")
    var hasEmail: Int = 0,
    @SerializedName("limit_count")
    val timeInterval: Int = 0,
    @SerializedName("player_login_popup")
    val playerLoginConfig: PopupConfig? = null,
    @SerializedName("player_email_bind_popup")
    val playBindEmailConfig: PopupConfig? = null,
    @SerializedName("recharge_login_popup")
    val rechargeLoginConfig: PopupConfig? = null,
    @SerializedName("recharge_email_bind_popup")
    val rechargeBindEmailConfig: PopupConfig? = null,
    @SerializedName("home_login_popup")
    val homeLoginConfig: PopupConfig? = null,
    @SerializedName("home_email_bind_popup")
    val homeBindEmailConfig: PopupConfig? = null,
    @SerializedName("list_login_popup")
    val listLoginConfig: PopupConfig? = null,
    @SerializedName("list_email_bind_popup")
    val listBindEmailConfig: PopupConfig? = null,
    @SerializedName("login_page_email_bind_popup")
    val loginPageBindEmailConfig: PopupConfig? = null,
) {
    /**
     * Prints every field, and each nested PopupConfig appears through its own toString, or as null
     * when absent. The prefix text is what log lines show, not the class name.
     */
    override fun toString(): String {
        return "PvLoginBindConfigData(bindEmailBonus=$bindEmailBonus, userName=$userName, hasEmail=$hasEmail, " +
                "timeInterval=$timeInterval, playerLoginConfig=$playerLoginConfig, " +
                "playBindEmailConfig=${playBindEmailConfig}, " +
                "rechargeLoginConfig=${rechargeLoginConfig}, " +
                "rechargeBindEmailConfig=${rechargeBindEmailConfig}, " +
                "homeLoginConfig=${homeLoginConfig}, " +
                "homeBindEmailConfig=${homeBindEmailConfig}, " +
                "listLoginConfig=${listLoginConfig}, " +
                "listBindEmailConfig=${listBindEmailConfig}, " +
                "loginPageBindEmailConfig=${loginPageBindEmailConfig})"
    }
}
