/*
 * Builds the full endpoint URLs for the app's server calls by appending fixed paths to the host
 * returned by getHttp().getHostPath(). Every value is computed once, when the object is first
 * accessed, so the URLs keep the host read at that moment; only the non-private ones can be read
 * from outside.
 */
package app.api

import app.net.http.getHttp

object PvApiUrls {
    /**
     * Declared first so it is initialized before the URL properties that read it; each path begins
     * with a slash and is joined directly, e.g. host plus "/trade/open/account/wallet".
     */
    private val baseUrl = getHttp().getHostPath()
    private val mockBaseUrl = "https://mock-server.example"

    /**
     * 获取验证码
     */
    private val sendSmsUrl = baseUrl + "/taiji_user/sms/sendSms"

    /**
     * 验证码登录
     */
    private val loginByPhoneUrl = baseUrl + "/taiji_user/login/loginByPhone"

    /**
     * 关注列表接口
     */
    private val followerListUrl: String = baseUrl + "/video/client/social/follower_list"

    /**
     * 关注接口
     */
    private val followUrl: String = baseUrl + "/social/relation/follow"

    /**
     * 取消关注接口
     */
    private val unfollowUrl: String = baseUrl + "/social/relation/unfollow"

    val walletUrl: String = baseUrl + "/trade/open/account/wallet"

    val activityInfoUrl: String = baseUrl + "/trade/open/activity/base_info"

    /**
     * 恢复状态
     */
    val recoveryStatusUrl: String = baseUrl + "/shorts/open/user/recovery_status"

    private val preferenceListUrl = baseUrl + "/bookstore/preference/list"
    private val preferenceSaveUrl = baseUrl + "/bookstore/preference/save"

    /**
     * 全局语言配置（多语言）
     */
    val displayLanguageUrl = baseUrl + "/shorts/open/multi_language/display_language"

    val loginConfigUrl = baseUrl + "/shorts/open/login_config"

    val emailFillUrl = baseUrl + "/shorts/open/email_fill"

    val mineUrl = baseUrl + "/actions/open/mine"
}
