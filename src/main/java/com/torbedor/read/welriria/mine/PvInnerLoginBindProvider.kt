/*
 * Decides, for each LoginSource, whether to show a login dialog or a bind-email dialog, based on a
 * server config and locally stored timestamps. onLoginBindFinished fetches LoginBindConfigData on
 * an IO coroutine into config, and until that fetch succeeds showLoginBindDialogIfNeeded declines
 * every request. That method first checks the shared dialogShowing flag, then routes by source.
 * The login-page source goes straight to the bind-email path. Every other source tries the login
 * dialog, which on close chains into the bind-email dialog. Home and list sources show at most
 * once per calendar day, and every login dialog also needs a minimum gap since the last
 * markExposed call.
 */
package com.torbedor.read.welriria.mine

import account.LoginBindProvider
import account.MineProvider
import android.content.SharedPreferences
import androidx.fragment.app.FragmentManager
import app.api.PvApiUrls
import app.cache.MmkvStore
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.isLogin
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.mine.ui.dialog.PvBindEmailDialogFragment
import com.torbedor.read.welriria.mine.ui.dialog.PvLoginDialogFragment
import http.httpGeneric
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.account.LoginBindConfigData
import app.account.LoginSource
import app.track.ParentTrack
import app.track.ViewTrack
import app.ActivityStack
import app.DateUtil

object PvInnerLoginBindProvider : MmkvStore(), LoginBindProvider {

    /**
     * Returns 0 whenever MineProvider reports a non-empty page source; otherwise returns the
     * configured bindEmailBonus, or 0 when no config has loaded.
     */
    override fun getLoginBindStatus(): Int {
            return if (MineProvider.provider?.getPageSource()?.isNotEmpty() == true) {
                0
            } else config?.bindEmailBonus ?: 0
        }
    override fun isLoginBindShowing(): Boolean = dialogShowing.get()

    /**
     * True while a dialog started here is open; the close callbacks clear it, and a routed request
     * that shows nothing leaves it false.
     */
    private val dialogShowing = AtomicBoolean(false)

    private const val KEY_LOGIN_BIND = "login_bind"

    /** 登录绑定弹窗本地存储的名称 **/
    private const val KEY_LOGIN_BIND_LOGIN_CONFIG_DATA: String = "key_kv_store_login_bind"

    /** 登录绑定弹窗的曝光时间 **/
    private const val KEY_LOGIN_BIND_EXPOSE_TIME: String = "key_login_bind_expose_time"

    /** 首页上次显示登录弹窗的时间 **/
    private const val KEY_LOGIN_BIND_HOME_SHOW_TIME = "key_login_bind_home_show_time"

    /** 列表页上次显示登录弹窗的时间 **/
    private const val KEY_LOGIN_BIND_LIST_SHOW_TIME = "key_login_bind_list_show_time"

    /** 登录绑定弹窗的本地存储 **/
    private val prefs: SharedPreferences = openPreferences(KEY_LOGIN_BIND_LOGIN_CONFIG_DATA)

    /**
     * Null until the fetch in onLoginBindFinished succeeds, and reset to null at the start of
     * every fetch.
     */
    private var config: LoginBindConfigData? = null

    /**
     * Only whether this is null is ever read: the home source shows nothing until
     * dismissLoginBindDialog has stored a time during this process.
     */
    private var coldStartTime: Long? = null


    /**
     * Writes through an editor on the same store that prefs reads, then commits with applyEditor.
     */
    private fun editPrefs(block: SharedPreferences.Editor.() -> Unit) {
        val editor = openEditor(KEY_LOGIN_BIND_LOGIN_CONFIG_DATA)
        editor.block()
        applyEditor(editor)
    }

    /**
     * Counts as bound only when the config has hasEmail == 1 and its userName matches the current
     * account; a config for another user, or no config, gives false.
     */
    private fun isEmailBound(): Boolean {
        config?.also {
            if (it.hasEmail == 1 && requireAccount().name == it.userName) {
                return true
            }
        }
        return false
    }

    /**
     * Compares elapsed milliseconds against the interval given in seconds. Example: with an
     * interval of 60 and a last exposure 30 s ago, 30000 > 60000 is false. With no stored exposure
     * the time is 0, so the gap is huge and the check passes; abs also lets a future timestamp
     * count as elapsed.
     */
    private fun isExposeIntervalPassed(timeInterval: Int): Boolean {
        val exposeTime = prefs.getLong(KEY_LOGIN_BIND_EXPOSE_TIME, 0L)
        return abs(System.currentTimeMillis() - exposeTime) > timeInterval * 1000L
    }

    /**
     * Updates the cached hasEmail only when the config belongs to the current account, so later
     * isEmailBound checks see the change without a refetch.
     */
    fun updateStatus(status: Int) {
        config?.apply {
            if (userName == requireAccount().name) {
                config?.hasEmail = status
            }
        }
    }

    /**
     * Stores the time that isExposeIntervalPassed measures from; the show methods here do not
     * write it themselves.
     */
    fun markExposed() {
        editPrefs {
            putLong(KEY_LOGIN_BIND_EXPOSE_TIME, System.currentTimeMillis())
        }
    }

    /**
     * True only while the login dialog reports itself showing and its isAllowShow is false.
     */
    override fun canShowLoginBind(): Boolean {
        return PvLoginDialogFragment.isDialogShowing() && !PvLoginDialogFragment.isAllowShow()
    }

    override fun showLoginBindDialogIfNeed(
        fragmentManager: FragmentManager,
        loginBindPos: LoginSource,
        viewTrack: ParentTrack?,
        couldShow: Boolean,
        onFinishListener: (() -> Unit)?,
    ): Boolean {
        // Returning true tells the caller that a dialog is already intercepting, without opening
        // another one.
        if (dialogShowing.get()) {
            PvLOG.logWarn(KEY_LOGIN_BIND, "当前正有弹窗在显示")
            return true
        }
        if (!couldShow) {
            PvLOG.logWarn(KEY_LOGIN_BIND, "外部条件 阻拦了弹窗")
            return false
        }

        // copy() is null only when config is null, so this only checks that a config has loaded.
        if (config?.copy() == null) {
            PvLOG.logWarn(KEY_LOGIN_BIND, "此时没有配置，直接执行弹窗结束回调")
            return false
        }
        // Each branch returns whether it showed a dialog; LoginActBindEmailSource skips the login
        // dialog entirely.
        val intercepted = when (loginBindPos) {
            is LoginSource.LoginActBindEmailSource -> showBindEmailIfNeeded(
                fragmentManager,
                loginBindPos,
                viewTrack,
                onFinishListener
            )

            is LoginSource.PlayerSource -> showLoginDialogIfNeeded(
                fragmentManager,
                viewTrack,
                loginBindPos,
                null,
                onFinishListener
            )

            is LoginSource.RechargeSource -> showLoginDialogIfNeeded(
                fragmentManager,
                viewTrack,
                loginBindPos,
                null,
                onFinishListener
            )

            is LoginSource.HomeSource -> {
                // coldStartTime stays null until dismissLoginBindDialog runs.
                if (coldStartTime == null) {
                    PvLOG.logDebug(KEY_LOGIN_BIND, "本次冷启动没有开剧，不显示登录弹窗")
                    false
                } else {
                    showLoginDialogIfNeeded(
                        fragmentManager,
                        viewTrack,
                        loginBindPos,
                        KEY_LOGIN_BIND_HOME_SHOW_TIME,
                        onFinishListener
                    )
                }
            }

            is LoginSource.ListSource -> showLoginDialogIfNeeded(
                fragmentManager,
                viewTrack,
                loginBindPos,
                KEY_LOGIN_BIND_LIST_SHOW_TIME,
                onFinishListener
            )

        }
        // Overwrites the flag with the outcome, so a request that shows nothing leaves it false.
        dialogShowing.set(intercepted)
        return intercepted
    }

    /**
     * Skips the dialogShowing, couldShow and config checks of showLoginBindDialogIfNeeded; the
     * bind-email rules still apply.
     */
    override fun showLoginBindDialog(
        fragmentManager: FragmentManager,
        loginBindPos: LoginSource,
        viewTrack: ViewTrack?,
        onFinishListener: (() -> Unit)?,
    ): Boolean {
        return showBindEmailIfNeeded(fragmentManager, loginBindPos, viewTrack, onFinishListener)
    }

    override fun dismissLoginBindDialog() {
        // Storing any value here unlocks the home-source login dialog for the rest of the process.
        coldStartTime = System.currentTimeMillis()
    }

    override fun onLoginBindFinished() {
        // Skips the fetch when the account name is empty or when ActivityStack has no top
        // activity.
        if (requireAccount().name.isEmpty()) {
            PvLOG.logDebug(KEY_LOGIN_BIND, "usr is empty,return")
            return
        }
        if (ActivityStack.getInstance().topActivity == null) {
            PvLOG.logDebug(KEY_LOGIN_BIND, "应用没有创建界面不需要请求")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            runCatching {
                // Cleared before the request so that an older config is not used while the request
                // runs or after it fails.
                config = null
                PvLOG.logInfo(KEY_LOGIN_BIND, "requestLoginBindConfig")
                httpGeneric<LoginBindConfigData>(PvApiUrls.loginConfigUrl).also {
                    PvLOG.logInfo(
                        KEY_LOGIN_BIND,
                        "requestLoginBindConfig 接口返回: $it"
                    )
                    config = it
                }
            }.exceptionOrNull()?.let {
                // Failures are only logged; config then stays null, so show requests keep
                // returning false.
                PvLOG.logInfo(KEY_LOGIN_BIND, "requestLoginBindConfig 异常: $it")
            }
        }
    }

    private fun showBindEmailIfNeeded(
        fragmentManager: FragmentManager,
        loginBindPos: LoginSource,
        viewTrack: ParentTrack?,
        onFinishListener: (() -> Unit)?,
    ): Boolean {
        // Picks the bind-email popup config for the source; every LoginSource subtype maps to its
        // own field.
        val popupConfig = when (loginBindPos) {
            is LoginSource.PlayerSource -> config?.playBindEmailConfig
            is LoginSource.RechargeSource -> config?.rechargeBindEmailConfig
            is LoginSource.HomeSource -> config?.homeBindEmailConfig
            is LoginSource.ListSource -> config?.listBindEmailConfig
            is LoginSource.LoginActBindEmailSource -> config?.loginPageBindEmailConfig
        }

        PvLOG.logDebug(KEY_LOGIN_BIND, "$loginBindPos 位置： 当前账号是否绑定邮箱：${isEmailBound()}")
        // Shows only for a logged-in account with no bound email and a valid popup config for this
        // source.
        return if (requireAccount().isLogin && !isEmailBound() && popupConfig?.isPopupValid() == true) {
            val result = PvBindEmailDialogFragment.show(
                fragmentManager, viewTrack, popupConfig
            ) {
                // Clears the flag before notifying the caller, so the listener can request another
                // dialog.
                dialogShowing.set(false)
                onFinishListener?.invoke()
            }
            dialogShowing.set(result)
            result
        } else {
            false
        }
    }

    private fun showLoginDialogIfNeeded(
        fragmentManager: FragmentManager,
        viewTrack: ParentTrack?,
        loginBindPos: LoginSource,
        timeKey: String?,
        onFinishListener: (() -> Unit)?,
    ): Boolean {
        // Only the home and list sources pass a time key; player and recharge skip the daily
        // limit. Example: if a home dialog was stored this morning, isSameDay is true and a second
        // home request today returns false.
        if (timeKey != null) {
            val lastShowTime = prefs.getLong(timeKey, 0)
            val isToday = DateUtil.isSameDay(System.currentTimeMillis(), lastShowTime)
            if (isToday) {
                PvLOG.logWarn(KEY_LOGIN_BIND, "$loginBindPos 位置，今天已经弹过了，直接执行弹窗结束回调")
                return false
            }
        }
        // A missing config or timeInterval counts as 0 seconds, which passes unless the last
        // exposure was in the same millisecond.
        if (!isExposeIntervalPassed(config?.timeInterval ?: 0)) {
            PvLOG.logWarn(KEY_LOGIN_BIND, "$loginBindPos 位置，不满足连续弹窗时间间隔，直接执行弹窗结束回调")
            return false
        }
        // LoginActBindEmailSource falls to else and gets null, so that source ends in false here.
        val popupConfig = when (loginBindPos) {
            is LoginSource.PlayerSource -> config?.playerLoginConfig
            is LoginSource.RechargeSource -> config?.rechargeLoginConfig
            is LoginSource.HomeSource -> config?.homeLoginConfig
            is LoginSource.ListSource -> config?.listLoginConfig
            else -> null
        }
        PvLOG.logDebug(
            KEY_LOGIN_BIND,
            "$loginBindPos 位置，登录状态：${requireAccount().isLogin} 配置：$popupConfig"
        )
        // Shows only for a logged-out account; the show time is saved before the dialog is shown.
        return if (!requireAccount().isLogin && popupConfig?.isPopupValid() == true) {
            timeKey?.also {
                editPrefs {
                    putLong(it, System.currentTimeMillis())
                }
            }
            PvLOG.logWarn(KEY_LOGIN_BIND, "$loginBindPos 位置，显示登录弹窗")
            PvLoginDialogFragment.show(
                fragmentManager,
                viewTrack,
                popupConfig,
            ) {
                // After the login dialog closes, the same source gets a chance at the bind-email
                // dialog. Only if that shows nothing are the flag and listener handled here;
                // otherwise the bind-email close callback handles them.
                PvLOG.logDebug(KEY_LOGIN_BIND, "$loginBindPos 位置，登录弹窗关闭")
                if (!showBindEmailIfNeeded(fragmentManager, loginBindPos, viewTrack, onFinishListener)) {
                    dialogShowing.set(false)
                    onFinishListener?.invoke()
                }
            }
        } else {

            false
        }
    }

}
