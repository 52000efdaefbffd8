/*
 * Runs a third-party login in two stages. First it asks a PlatformAuthenticator for a token and
 * reports that authorization outcome. If authorization succeeds, it posts the token to the oauth
 * login endpoint and turns the reply into a LoginResult. The server stage always ends in
 * buildSuccessResult, buildErrorResult or handleAuthException, and each of these reports a
 * server-result event before returning. Only the success path writes account data and the saved
 * login type.
 */
package com.torbedor.read.welriria.mine.authlogin

import app.base.BaseRepository
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import auth.PlatformAuthenticator
import auth.login.model.LoginAuthResultTechEvent
import auth.login.model.LoginEventParams
import auth.login.model.LoginResult
import auth.login.model.LoginServerResultTechEvent
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.mine.PvMineProvider
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import java.net.URLEncoder
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PvAccountRepo : BaseRepository() {

    companion object {
        private const val Tag = "PvAccountRepo"
    }

    suspend fun login(activity: FragmentActivity, authAgent: PlatformAuthenticator, loginEventParams: LoginEventParams): LoginResult {
        // Login always passes type "1". That value goes unchanged into both report events and into
        // the request's "type" parameter.
        return oauthByAgent(activity, authAgent, "1", loginEventParams)
    }

    /**
     * 登录走的是/user/open/login/oauth接口
     */
    private suspend fun oauthByAgent(
        activity: FragmentActivity, authAgent: PlatformAuthenticator,
        type: String, loginEventParams: LoginEventParams
    ): LoginResult {
        PvLOG.logInfo(Tag, "登录流程开始启动，当前选择的登录平台是：${authAgent.platform}")
        // The authorization event is reported before any branching, so cancelled and failed
        // authorizations are reported too.
        val authResult = authAgent.authenticate(activity) //触发授权，返回授权结果
        // 上报授权结果
        reportAuthResult(loginEventParams, authAgent, type, authResult)
        PvLOG.logInfo(Tag, "【${authAgent.platform}】平台的授权结果为(code == 0表示成功)：$authResult")
        // Authorization codes map to results as follows. Code 0 moves on to the server call. Code
        // -1 becomes result code -1 with "login_cancel". Any other code, for example 3, becomes
        // result code -2 with the authenticator's msg. These negative codes are set on the client,
        // not returned by the server.
        when (authResult.code) {
            0 -> {
                return handleAuthSuccess(authAgent, type, loginEventParams, authResult)
            }

            -1 -> {
                return LoginResult(authResult, -1, "login_cancel") //取消授权提示,//用户取消了
            }

            else -> {
                // 授权失败的提示
                return LoginResult(authResult, -2, authResult.msg) //授权信息的错误提示,//授权失败
            }
        }
    }

    /**
     * 上报登录的授权结果
     */
    private fun reportAuthResult(
        loginEventParams: LoginEventParams,
        authAgent: PlatformAuthenticator,
        type: String,
        authResult: PlatformAuthenticator.PvAuthResult,
    ) {
        val authTechEvent = LoginAuthResultTechEvent(
            loginEventParams.position,
            authAgent.platform,
            type,//1是登录的type
            authResult.token,
            authResult.code,
            authResult.msg
        )
        authTechEvent.report()
    }

    private suspend fun handleAuthSuccess(
        authAgent: PlatformAuthenticator,
        type: String,
        loginEventParams: LoginEventParams,
        authResult: PlatformAuthenticator.PvAuthResult,
    ): LoginResult {
        // The whole server exchange runs on the IO dispatcher. Any Exception thrown inside it,
        // whether from the request, the body read or the account update, is caught and converted
        // to a LoginResult, so this method does not throw for those failures.
        return withContext(Dispatchers.IO) {
            PvLOG.logInfo(Tag, "调用登录接口，获取账号信息")
            try {
                // A null token is sent as an empty string, which URL-encoding leaves empty.
                val accountInfo = requestAccountInfo(authAgent, type, authResult.token ?: "")
                PvLOG.logInfo(Tag, "登录接口执行成功，获取到账号信息：code: ${accountInfo.code} -- body: ${accountInfo.body}")
                // Only code 0 counts as success. Any other code goes to buildErrorResult.
                if (accountInfo.code == 0) {
                    buildSuccessResult(accountInfo, authAgent, loginEventParams, type, authResult)
                } else {
                    buildErrorResult(accountInfo, loginEventParams, authAgent, type, authResult)
                }
            } catch (e: Exception) {
                handleAuthException(e, loginEventParams, authAgent, type, authResult)
            }
        }
    }

    /**
     * 上报登录结果
     */
    private fun buildErrorResult(
        accountInfo: ParsedResponse<JSONObject>,
        loginEventParams: LoginEventParams,
        authAgent: PlatformAuthenticator,
        type: String,
        authResult: PlatformAuthenticator.PvAuthResult
    ): LoginResult {
        reportLoginResult(
            loginEventParams,
            authAgent,
            type,
            authResult,
            accountInfo.code,
            accountInfo.message,
        )
        // The server's nonzero code and message pass straight through, so callers can receive
        // server codes alongside -1, -2 and -10000.
        return LoginResult(authResult, accountInfo.code, accountInfo.message)
    }

    /**
     * 上报登录结果
     */
    private fun buildSuccessResult(
        accountInfo: ParsedResponse<JSONObject>,
        authAgent: PlatformAuthenticator,
        loginEventParams: LoginEventParams,
        type: String,
        authResult: PlatformAuthenticator.PvAuthResult
    ): LoginResult {
        // 请求账户用户数据接口成功，更新账户数据
        accountInfo.body?.let { requireAccount().updateFromJson(it) } //更新本地账户信息
        // The local account is updated only when the body is non-null. The login type is still
        // saved and success is still reported when the body is null.
        PvMineProvider.saveLoginType(authAgent.platform)
        reportLoginResult(loginEventParams, authAgent, type, authResult, 0, "")
        // The success message is a localized string; the server's message is not used here.
        return LoginResult(authResult, 0, LocalizedStrings.getString(StringRes2.loginSuccess))
    }

    /**
     * 上报登录结果
     */
    private fun reportLoginResult(
        loginEventParams: LoginEventParams,
        authAgent: PlatformAuthenticator,
        type: String,
        authResult: PlatformAuthenticator.PvAuthResult,
        resultCode: Int,
        resultMsg: String?
    ) {
        val resultTechEvent = LoginServerResultTechEvent(
            loginEventParams.position,
            authAgent.platform,
            type,//1是登录的type
            authResult.token,
            resultCode,
            resultMsg,
        )
        resultTechEvent.report()
    }

    private suspend fun requestAccountInfo(
        authAgent: PlatformAuthenticator, type: String, token: String
    ): ParsedResponse<JSONObject> {
        // The endpoint path is built by appending /user/open/login/oauth to the host path.
        val url = getHttp().getHostPath() + "/user/open/" + "login/" + "oauth"
        val httpResponse = getFetcher().fetch {
            setUrl(url)
            setPostBody(buildRequestParams(authAgent, type, token))
        }
        // 开始转化请求到的数据 - 我们希望的数据结构为JSONObject.java
        val rawResult = withContext(Dispatchers.IO) {
            // An HTTP status of 400 or more throws PvHttpResponseException built from that status,
            // for example 503. handleAuthException then turns it into the returned LoginResult.
            if (httpResponse.code >= 400) {
                throw PvHttpResponseException(httpResponse.code, "http code == " + httpResponse.code).attachResponse(httpResponse)
            }
            // A null body is treated as a parse failure with CODE_PARSE_ERROR (-1).
            httpResponse.body.string
                ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(httpResponse)
        }
        // The body text is parsed into a ParsedResponse targeting JSONObject. The raw HTTP
        // response is attached so the parsed result keeps access to it.
        val result = ParsedResponse<JSONObject>(rawResult, JSONObject::class.java)
        result.response = httpResponse
        return result
    }

    @Suppress("SpellCheckingInspection")
    private fun buildRequestParams(
        authAgent: PlatformAuthenticator,
        type: String,
        token: String
    ): Map<String, String> {
        // LinkedHashMap keeps the body fields in insertion order: type, platform, then the token
        // field.
        val params = LinkedHashMap<String, String>()
        params["type"] = type   //1是登录的type
        params["platform"] = authAgent.platform  //这个是外部登录的平台
        // Only the token is URL-encoded; type and platform are inserted as-is. The key name
        // depends on the platform.
        params[authTokenKey(authAgent.platform)] = URLEncoder.encode(token, "UTF-8")
        return params
    }

    /**
     * 获取不同平台 auth token 的 key
     */
    private fun authTokenKey(platform: String): String {
        // The match is exact and case-sensitive. "google" gives jwt_token, while "Google" or any
        // other platform gives auth_token.
        return if (platform == "google") "jwt_token" else "auth_token"
    }

    /**
     * 授权接口如果调用抛出异常了，就会将这个异常信息放在这里，最后上报埋点
     */
    private fun handleAuthException(
        exception: Exception,
        loginEventParams: LoginEventParams,
        authAgent: PlatformAuthenticator,
        type: String,
        authResult: PlatformAuthenticator.PvAuthResult
    ): LoginResult {
        val code: Int
        val msg: String
        // A PvHttpException keeps its own code and message. Any other exception becomes code
        // -10000 with an empty msg.
        if (exception is PvHttpException) {
            code = exception.code
            msg = exception.message ?: ""
        } else {
            code = -10000
            msg = ""
        }
        // 上报登录结果
        reportLoginResult(loginEventParams, authAgent, type, authResult, code, exception.message)
        PvLOG.logErrorWithThrowable(Tag, "调用登录接口，获取账号信息失败", exception)
        return LoginResult(authResult, code, msg)
    }
}
