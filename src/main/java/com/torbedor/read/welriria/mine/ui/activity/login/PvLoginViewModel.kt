/*
 * Runs a platform login for the UI. loginByAgent sets LOADING and reports a start event. It then
 * calls the repository login inside viewModelScope, reports a result event and maps the response
 * to a PvLoginState, which observers read through getLoginState. Two getters fall back to 0 and an
 * empty string when their providers are absent.
 */
package com.torbedor.read.welriria.mine.ui.activity.login

import account.LoginBindProvider
import account.MineProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import auth.PlatformAuthenticator
import app.base.BaseViewModel
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.mine.authlogin.PvAccountRepo
import kotlinx.coroutines.launch
import app.density.setValueSafely
import auth.login.model.LoginEventParams
import auth.login.model.LoginResultTechEvent
import auth.login.model.LoginStartTechEvent
import tracking.ErrorReporter

class PvLoginViewModel : BaseViewModel<PvAccountRepo>() {

  companion object

  fun getAccountId(): Int {
    // Returns 0 when no provider is registered or it yields null.
    return LoginBindProvider.provider?.getLoginBindStatus() ?: 0
  }

  fun getUserName(): String {
    return MineProvider.provider?.getPageSource() ?: ""
  }

    /**
     * Starts at NO. getLoginState hands out this same mutable instance.
     */
    private val loginState = MutableLiveData(PvLoginState.NO)
    fun getLoginState() = loginState

    fun loginByAgent(
        activity: FragmentActivity,
        authAgent: PlatformAuthenticator,
        loginEventParams: LoginEventParams
    ) {
        PvLOG.logDebug("login_vm", "登录流程开始启动，当前选择的登录平台是：${authAgent.platform}")
        ErrorReporter.report(LoginStartTechEvent(loginEventParams.position, authAgent.platform))
        // LOADING is set before the coroutine launches, so observers see it before the repository
        // call returns.
        loginState.setValueSafely(PvLoginState.LOADING)
        viewModelScope.launch {
            val response = getRepository().login(activity, authAgent, loginEventParams)
            // The result event is reported for every response, success or failure, before the
            // state changes.
            ErrorReporter.report(LoginResultTechEvent(
                loginEventParams.position,
                authAgent.platform,
                response.authResult?.token,
                accountId = requireAccount().name,
                code = response.code,
                message = response.msg
            ))
            // isSuccess is checked first, so a successful response is SUCCESS whatever its code.
            // Code 601995 gives VIP_ACCOUNT_BIND_NOT_ALLOW, and any other code, for example 500,
            // gives FAILURE.
            when {
                response.isSuccess -> loginState.setValueSafely(PvLoginState.SUCCESS)
                response.code == 601995 -> loginState.setValueSafely(PvLoginState.VIP_ACCOUNT_BIND_NOT_ALLOW)
                else -> loginState.setValueSafely(PvLoginState.FAILURE)
            }
        }
    }
}
