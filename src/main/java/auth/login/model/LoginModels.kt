/*
 * Models sign-in data. AccountRegisterBean and LoginResult hold account and outcome values. Four
 * event classes each pass a fixed event name to ErrorReporter and carry private fields, whose Gson
 * keys come from @SerializedName. Every AccountRegisterBean parameter has a default, so Kotlin
 * emits a no-argument constructor and Gson leaves type at 1 when that key is absent.
 */
package auth.login.model

import auth.PlatformAuthenticator
import com.google.gson.annotations.SerializedName
import tracing.ErrorReporter

/** Account from /user/open/get_visitor and /user/open/logoff. */
data class AccountRegisterBean(
    @SerializedName("user_name") val userName: String? = null,
    @SerializedName("zyeid") val zyeid: String? = null,
    @SerializedName("type") val type: Int = 1
)

/** Where the sign-in was started from. */
data class LoginEventParams(val position: String)

/** code 0 is a successful sign-in. */
data class LoginResult(
    val authResult: PlatformAuthenticator.PvAuthResult?,
    val code: Int,
    val msg: String?
) {
    /**
     * Only code decides success: code 0 with a null authResult still counts as success, and any
     * other value, negative ones included, is failure.
     */
    val isSuccess: Boolean get() = code == 0
}

class LoginStartTechEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("platform") private val platform: String
) : ErrorReporter("task_rd_tech_login_start")

class LoginAuthResultTechEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("platform") private val platform: String,
    @SerializedName("type") private val type: String,
    @SerializedName("token") private val token: String?,
    @SerializedName("code") private val code: Int,
    @SerializedName("msg") private val msg: String?
) : ErrorReporter("task_rd_tech_login_auth_result")

class LoginServerResultTechEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("platform") private val platform: String,
    @SerializedName("type") private val type: String,
    @SerializedName("token") private val token: String?,
    @SerializedName("code") private val code: Int,
    @SerializedName("msg") private val msg: String?
) : ErrorReporter("task_rd_tech_login_server_result")

/**
 * Unlike the auth and server events, this one carries account_id instead of type, and its msg key
 * is filled from the property message.
 */
class LoginResultTechEvent(
    @SerializedName("position") private val position: String,
    @SerializedName("platform") private val platform: String,
    @SerializedName("token") private val token: String?,
    @SerializedName("account_id") private val accountId: String,
    @SerializedName("code") private val code: Int,
    @SerializedName("msg") private val message: String?
) : ErrorReporter("task_rd_tech_login_result")
