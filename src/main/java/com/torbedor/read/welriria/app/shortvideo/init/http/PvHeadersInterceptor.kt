/*
 * Passes each HTTP request on unchanged and reads the X-Error-Code header of the response. For
 * either of two codes, it posts a login popup over the top activity on the main thread. When that
 * popup is dismissed, it tries an email-binding popup. Its LoginSource comes from the visible
 * fragment, the Main sub-tab or the player activity. If no bind popup is shown, or once it
 * finishes, the app jumps to the Main tab. The helpers catch exceptions, log them, and return null
 * or false.
 */
package com.torbedor.read.welriria.app.shortvideo.init.http

import android.app.Activity

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import app.ActivityStack
import app.AppLaunchInfo
import app.account.LoginSource
import app.account.PopupConfig
import app.net.http.HttpResponse
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings

import account.LoginBindProvider

import app.track.ViewTrack

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.business.base.PvEvaFragment
import com.torbedor.read.welriria.incentive.web.business.pay.PvNativePayFragment
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.main.impl.page.PvMainFragment
import com.torbedor.read.welriria.mine.ui.dialog.PvLoginDialogFragment
import com.torbedor.read.welriria.net.impl.HttpInterceptor
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object PvHeadersInterceptor : HttpInterceptor {
    private val TAG = "PvHeadersInterceptor"

    /**
     * 获取MainFragment对应的LoginBindPos
     */
    private fun getLoginBindPos(): LoginSource? {
        return try {
            // 通过全局Provider获取MainFragment的当前Tab信息
            val mainTabProvider = PvIMainTabProvider.getProvider()
            // With no provider the index falls back to 0 and goes through the same mapping below.
            val curTabIndex = mainTabProvider?.getCurTabIndex(PvIMainTabProvider.PvTab.Main) ?: 0

            PvLOG.logDebug(TAG, "MainFragment当前Tab索引: $curTabIndex")

            // 根据Tab索引映射到对应的LoginBindPos
            when (curTabIndex) {
                // Only two sub-tab indexes map to a source; any other index returns null, which
                // lets the caller fall back to the player-activity check.
                PvIMainTabProvider.PvTab.MainStore.index -> {
                    PvLOG.logDebug(TAG, "当前在剧场页面")
                    LoginSource.HomeSource
                }
                PvIMainTabProvider.PvTab.MainCollect.index -> {
                    PvLOG.logDebug(TAG, "当前在收藏页面")
                    LoginSource.ListSource
                }
                else -> {
                    PvLOG.logWarn(TAG, "未知的Tab索引: $curTabIndex")
                    null
                }
            }
        } catch (e: Exception) {
            PvLOG.logError(TAG, "获取MainFragment LoginBindPos时发生错误: ${e.message}")
            null
        }
    }

    /**
     * 获取当前页面的 ViewTrack。
     * 短剧播放页直接从 Activity 获取，其他页面从可见 Fragment 中获取。
     */
    private fun findEvaPageHost(currentActivity: FragmentActivity): ViewTrack? {
        // The player activity supplies its own ViewTrack. Other activities use the first visible
        // fragment, and only when that fragment is a PvEvaFragment.
        return if (currentActivity is PvLordeRexEpisodesComposeActivity) {
            currentActivity.getViewTrack()
        } else {
            findVisibleEvaFragment(currentActivity.supportFragmentManager)?.getViewTrack()
        }
    }

    /**
     * 在当前 FragmentManager 中查找可见的 EvaPage，供登录弹窗与邮箱绑定弹窗复用解析逻辑。
     */
    private fun findVisibleEvaFragment(
        supportFragmentManager: FragmentManager,
    ): PvEvaFragment? {
        // find returns the first match in fragment order; if that fragment is not a PvEvaFragment,
        // the cast gives null even when a later visible one is.
        return supportFragmentManager.fragments.find { fragment ->
            fragment.isVisible && fragment.isAdded && !fragment.isDetached
        } as? PvEvaFragment
    }

    /**
     * 切换到主页面的 Main Tab
     */
    private fun switchToMainTab() {
        val mainTabProvider = PvIMainTabProvider.getProvider()
        // Nothing happens when no provider is registered.
        mainTabProvider?.jumpToMainTab(AppLaunchInfo.getApplication(), PvIMainTabProvider.PvTab.Main.index)
    }

    /**
     * 显示邮箱绑定弹窗（如果当前是MainFragment、充值页面或短剧播放页）
     */
    private fun showBindEmailDialogIfNeed(currentActivity: FragmentActivity): Boolean {
        return try {
            val supportFragmentManager = currentActivity.supportFragmentManager
            val visibleFragment = findVisibleEvaFragment(supportFragmentManager)

            PvLOG.logDebug(TAG, "showBindEmailDialogIfNeed: visibleFragment: ${visibleFragment?.javaClass?.simpleName}")

            // 优先按当前 Fragment 判断来源，只有没有命中具体页面时，才回退认为当前处于短剧播放页。
            val loginBindPos = when {
                // When getLoginBindPos returns null, the elvis below still checks the top
                // activity. Example: PvMainFragment visible on an unmapped tab with the player on
                // top gives PlayerSource.
                visibleFragment is PvMainFragment -> getLoginBindPos()
                visibleFragment is PvNativePayFragment -> {
                    PvLOG.logDebug(TAG, "当前在充值页面")
                    LoginSource.RechargeSource
                }
                else -> {
                    PvLOG.logDebug(TAG, "当前Fragment不支持邮箱绑定弹窗: ${visibleFragment?.javaClass?.simpleName}")
                    null
                }
            } ?: when (ActivityStack.getInstance().topActivity) {
                is PvLordeRexEpisodesComposeActivity -> LoginSource.PlayerSource
                else -> null
            }

            // A null source means no bind popup, so the caller switches to the Main tab itself.
            if (loginBindPos != null) {
                // 如果有对应的位置，显示邮箱绑定弹窗
                PvLOG.logDebug(TAG, "准备显示邮箱绑定弹窗，位置: $loginBindPos")
                val bindProvider = LoginBindProvider.provider

                // Returns true only when a provider exists and reports the dialog as shown; a
                // missing provider gives false.
                bindProvider?.showLoginBindDialog(
                    fragmentManager = currentActivity.supportFragmentManager,
                    loginBindPos = loginBindPos,
                    viewTrack = findEvaPageHost(currentActivity),
                    onFinishListener = { onBindDialogClosed() }
                ) ?: false
            } else {
                false
            }
        } catch (e: Exception) {
            PvLOG.logError(TAG, "showBindEmailDialogIfNeed: 处理邮箱绑定弹窗时发生错误: ${e.message}")
            false
        }
    }

    /**
     * 邮箱绑定弹窗关闭时的处理
     */
    private fun onBindDialogClosed() {
        // 切换到主页面的 Main Tab
        switchToMainTab()
        PvLOG.logDebug(TAG, "邮箱绑定弹窗已关闭")
    }

    /**
     * 显示登录弹窗；当前为 MainActivity 时，只有在 MainFragment 已添加时才显示
     */
    private fun showLoginDialogIfMainFragmentReady() {
        try {
            // 获取当前页面
            val currentActivity = ActivityStack.getInstance().topActivity as? FragmentActivity

            // 检查当前页面是否存在且有效
            if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
                // 检查是否已经有登录弹窗在显示
                val isDialogShowing = PvLoginDialogFragment.isDialogShowing()

                // Skips when a login popup is already up, so several error responses in a row do
                // not stack popups.
                if (!isDialogShowing) {
                    // 当前为 MainActivity 时，检查 MainFragment 是否已添加
                    var shouldShowDialog = true
                    // Only MainActivity has to wait for its main fragment; any other live
                    // FragmentActivity shows the popup right away.
                    if (currentActivity is MainActivity) {
                        val supportFragmentManager = currentActivity.supportFragmentManager
                        // The lookup is by this exact tag; a fragment added under another tag
                        // counts as not ready, and no popup is shown.
                        val mainFragment = supportFragmentManager.findFragmentByTag("/main/main_module/PvMainFragment")
                        PvLOG.logDebug(TAG, "showLoginDialogIfMainFragmentReady: current activity: ${currentActivity} fragment: $mainFragment")
                        shouldShowDialog = mainFragment != null
                    }

                    if (shouldShowDialog) {
                        // 创建登录弹窗配置
                        val config = PopupConfig(
                            show = 1,
                            title = LocalizedStrings.getString2(StringRes2.loginPopupTitle),
                            content = LocalizedStrings.getString2(StringRes2.loginPopupMessage)
                        )

                        // 使用当前 Activity 的 supportFragmentManager 显示登录弹窗
                        PvLoginDialogFragment.show(
                            fragmentManager = currentActivity.supportFragmentManager,
                            viewTrack = findEvaPageHost(currentActivity),
                            data = config,
                            dismissListener = { onLoginDialogClosed(currentActivity) }
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // 发生错误时打印日志
            PvLOG.logError(TAG, "showLoginDialogIfMainFragmentReady: ${e.message}")
        }
    }

    /**
     * 登录弹窗关闭时的处理
     */
    private fun onLoginDialogClosed(currentActivity: Activity) {
        // 检查是否需要显示邮箱绑定弹窗
        val dialogShown = showBindEmailDialogIfNeed(currentActivity as FragmentActivity)

        // False also covers an exception inside showBindEmailDialogIfNeed, so the user still lands
        // on the Main tab.
        if (!dialogShown) {
            // 如果没有显示邮箱绑定弹窗，直接切换到主页面的 Main Tab
            switchToMainTab()
        }
    }

    /**
     * The response is returned unchanged whatever the header says; the popup work is launched and
     * not awaited.
     */
    override fun intercept(chain: HttpInterceptor.Chain): HttpResponse {
        val proceed = chain.proceed(chain.request())
        val errorCode = proceed.headers.get("X-Error-Code")
        PvLOG.logInfo(TAG, "intercept: responseCode: $errorCode")

        // A missing header gives null, and nothing else is done.
        if (errorCode == "601992" || errorCode == "601993") {
            // A new scope on the main thread for each matching response, since fragment
            // transactions must run on the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                showLoginDialogIfMainFragmentReady()
            }
        }
        return proceed
    }
}
