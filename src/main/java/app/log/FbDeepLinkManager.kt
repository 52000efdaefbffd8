/*
 * Sends Facebook app-link deep links to the injected DeepLinkHandler. handleFacebookDeepLink is
 * the entry point. It first counts down a latch in PvIpuaDeeplinkManager, then reads the Bolts
 * app-link data carried by the Intent. Deferred app-link data is fetched from the Facebook SDK
 * only when the Intent holds no target URL and the handler asks for it. On both paths a OneLink
 * URL is unwrapped to its deep_link_value, which must match the handler's scheme and host and
 * carry a non-empty short_series_id; otherwise a PvDeepLinkNotValidEvent is reported and
 * handleParseFailure may finish the top Activity. setDeepLinkHandler must run before any handling,
 * because deepLinkHandler is lateinit.
 */
package app.log

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.ActivityStack
import com.facebook.applinks.AppLinkData
import com.facebook.bolts.AppLinks
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.appsflyer.PvIpuaDeeplinkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import report.ErrorReporter
import com.facebook.FacebookSdk
import unnamed.PvDeepLinkNotValidEvent

/**
 * FacebookDeepLink数据管理类（防重复处理）
 */
object FbDeepLinkManager {
    /**
     * Reading this before setDeepLinkHandler throws UninitializedPropertyAccessException, which
     * the catch in handleFacebookDeepLink logs and swallows.
     */
    private lateinit var deepLinkHandler: DeepLinkHandler
    /**
     * Holds the last target URL taken from an Intent, for the life of the process; deferred links
     * never update it. Only a back-to-back repeat is dropped: A then A drops the second, but A, B,
     * A handles all three.
     */
    private var lastDeepLink: String? = null
    fun setDeepLinkHandler(deepLinkHandler: DeepLinkHandler) {
        this.deepLinkHandler = deepLinkHandler
        // Runs Facebook SDK background work on the threads of the coroutine IO dispatcher; this is
        // reapplied every time a handler is installed.
        FacebookSdk.setExecutor(Dispatchers.IO.asExecutor())
    }

    /**
     * 通过Bolts API 从Intent中提取targetUrl
     */
    private fun extractTargetUrl(intent: Intent): String? {
        val appLinkData = AppLinks.getAppLinkData(intent)
        // Gives null when the Intent has no app-link data or that data has no target_url entry.
        return appLinkData?.getString("target_url")
    }

    /**
     * 处理深度链接（封装主要业务逻辑）
     * @param intent 包含深度链接的Intent
     * @return 是否处理了DeepLink
     */
    private fun handleDeepLink(intent: Intent): Boolean {
        val targetUrl = extractTargetUrl(intent)
        // A missing URL and an empty URL both return false, and that is the only result that lets
        // handleFacebookDeepLink go on to the deferred check.
        if (targetUrl.isNullOrEmpty()) {
            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleDeepLink ： 没有需要处理的Deeplink")
            return false
        }

        PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleDeepLink ：$targetUrl")
        // 防重复处理检查
        if (isSameDeepLink(targetUrl)) {
            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handle same deeplink, drop it ：$targetUrl")
            // Returns true so the caller treats the duplicate as handled and does not fetch
            // deferred data.
            return true
        }

        val finalDeepLink: String?
        val isOneLink = isOneLinkUrl(targetUrl)
        // A OneLink URL is replaced by its validated deep_link_value, or by null; any other
        // non-empty URL is passed through without checks.
        if (isOneLink) {
            // 是onelink链接，解析deep_link_value参数
            finalDeepLink = parseDeepLinkValue(targetUrl, "facebook_onelink")
            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager onelink解析结果：$finalDeepLink")
        } else {
            // 直接使用targetUrl
            finalDeepLink = targetUrl
        }
        // 统一执行打开逻辑
        if (finalDeepLink != null) {
            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager final deeplink ：$finalDeepLink")
            // The position tells the handler which route produced the link: "facebook_onelink" for
            // an unwrapped OneLink, "facebook" for a plain target URL.
            deepLinkHandler.openDeepLink(
                finalDeepLink, if (isOneLink) "facebook_onelink" else "facebook"
            )
        } else {
            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager 解析失败，检查是否需要关闭Activity")
            handleParseFailure()
        }

        // Returns true even when parsing failed, so a bad OneLink in the Intent also blocks the
        // deferred fetch.
        return true
    }

    /**
     * 处理Deferred DeepLink（延迟拉起）
     */
    private fun handleDeferredDeepLink(context: Context) {
        PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleDeferredDeepLink")
        FacebookSdk.setAutoInitEnabled(true)
        // The callback runs asynchronously. Null data or a null targetUri ends quietly, with no
        // report and no failure handling, and the duplicate check is not applied on this path.
        AppLinkData.fetchDeferredAppLinkData(context) { appLinkData ->
            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager fetchDeferredAppLinkData : $appLinkData")
            appLinkData?.targetUri?.let { deepLinkUri ->
                PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleDeferredDeepLink : $deepLinkUri")
                val deferredDeepLink = deepLinkUri.toString()
                val isOneLink = isOneLinkUrl(deferredDeepLink)
                var finalDeepLink: String?
                if (isOneLink) {
                    // 是onelink链接，解析deep_link_value参数
                    finalDeepLink = parseDeepLinkValue(deferredDeepLink, "facebook_deferred_onelink")
                    PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager deferred onelink解析结果：$finalDeepLink")
                } else {
                    // 直接使用deferredDeepLink
                    finalDeepLink = deferredDeepLink
                }
                if (finalDeepLink != null) {
                    PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager deferred final deeplink ：$finalDeepLink")
                    // The positions "facebook_deferred_onelink" and "facebook_deferred" keep
                    // deferred opens separate from the direct positions used in handleDeepLink.
                    deepLinkHandler.openDeepLink(
                        finalDeepLink,
                        position = if (isOneLink) "facebook_deferred_onelink" else "facebook_deferred"
                    )
                } else {
                    PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager deferred 解析失败，检查是否需要关闭Activity")
                    handleParseFailure()
                }
            }
        }
    }

    /**
     * 处理解析失败的情况：检查Activity栈并决定是否关闭当前Activity
     */
    private fun handleParseFailure() {
        try {
            val topActivity = ActivityStack.activityStack?.lastOrNull()
            // Only a live top Activity is considered; one that is already finishing or destroyed
            // is left as it is.
            if (topActivity != null && !topActivity.isFinishing && !topActivity.isDestroyed) {
                val stackSize = ActivityStack.activityStack.size
                PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleParseFailure: 当前Activity栈数量 = $stackSize")

                // 如果栈中有超过1个Activity，说明MainActivity不在栈底，需要关闭当前Activity
                if (stackSize > 1) {
                    PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleParseFailure: MainActivity不在栈底，关闭当前Activity")
                    // With a stack of 3 the top Activity is finished and the one below it shows
                    // again; with a stack of 1 nothing is finished, so the app keeps a screen.
                    topActivity.finish()
                } else {
                    PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleParseFailure: MainActivity在栈底，不关闭Activity")
                }
            }
        } catch (e: Exception) {
            // Every exception is logged and swallowed, so failure handling never throws back into
            // the deep-link path.
            PvLOG.logErrorWithThrowable("TF_FBDeepLinkManager", "PvFBDeepLinkManager handleParseFailure: 异常", e)
        }
    }

    /**
     * 判断是否为OneLink链接
     */
    private fun isOneLinkUrl(url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            val host = uri.host ?: return false
            val scheme = uri.scheme ?: return false

            // Needs an http or https scheme and a host that contains either of the two OneLink
            // domains as a substring, so subdomains match too; for example, an ftp URL with the
            // right host gives false.
            return (scheme == "http" || scheme == "https") && (host.contains("reader-app.onelink.example") || host.contains(
                "video-app.onelink.example"
            ))
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TF_FBDeepLinkManager", "PvFBDeepLinkManager isOneLinkUrl: 解析异常", e)
            return false
        }
    }

    /**
     * 防重复处理检查
     */
    private fun isSameDeepLink(deepLink: String): Boolean {
        // Uses exact string equality, so the same link with its query parameters in another order
        // counts as new.
        if (deepLink == lastDeepLink) {
            return true
        }
        lastDeepLink = deepLink
        return false
    }

    /**
     * 检查deep_link_value是否为有效的开剧链接格式
     * scheme和host需与deepLinkHandler一致，且short_series_id不为空
     */
    private fun isValidOpenVideoLink(link: String): Boolean {
        try {
            val uri = Uri.parse(link)
            val scheme = uri.scheme ?: return false
            val host = uri.host ?: return false
            val lordeRexId = uri.getQueryParameter("short_series_id") ?: return false // 必须包含short_series_id参数

            // 检查scheme是否为我们支持的
            if (scheme != deepLinkHandler.scheme) {
                return false
            }
            // 检查host是否为我们支持的
            if (host != deepLinkHandler.host) {
                return false
            }
            // 检查短剧id是否不为空
            if (lordeRexId.isNotEmpty()) {
                return true
            }
            return false
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TF_FBDeepLinkManager", "PvFBDeepLinkManager isValidOpenVideoLink: 解析异常", e)
            return false
        }
    }

    /**
     * 解析onelink中的deep_link_value参数
     * @param oneLinkUrl onelink链接
     * @return 解析出的目标URL，如果解析失败则返回null
     */
    private fun parseDeepLinkValue(oneLinkUrl: String, position: String): String? {
        try {
            val uri = Uri.parse(oneLinkUrl)
            val deepLinkValue = uri.getQueryParameter("deep_link_value")

            // Each of the three failure routes reports a PvDeepLinkNotValidEvent with the caller's
            // position and the whole OneLink URL, then returns null, which makes the caller run
            // handleParseFailure.
            if (deepLinkValue.isNullOrEmpty()) {
                PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager parseDeepLinkValue: 没有找到deep_link_value参数")
                ErrorReporter.report(
                    PvDeepLinkNotValidEvent(position, oneLinkUrl, "deep_link_value is empty")
                )
                return null
            }

            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager parseDeepLinkValue: 原始deep_link_value = $deepLinkValue")

            // getQueryParameter 已完成解码
            val decodedValue = deepLinkValue
            PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager parseDeepLinkValue: 解码后的值 = $decodedValue")

            // 验证解码后的值是否为我们需要的开剧链接格式
            if (isValidOpenVideoLink(decodedValue)) {
                PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager parseDeepLinkValue: 找到有效的开剧链接")
                return decodedValue
            } else {
                PvLOG.logDebug("TF_FBDeepLinkManager", "PvFBDeepLinkManager parseDeepLinkValue: 不是有效的开剧链接格式")
                ErrorReporter.report(
                    PvDeepLinkNotValidEvent(position, oneLinkUrl, "deep_link_value not valid")
                )
                return null
            }

        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TF_FBDeepLinkManager", "PvFBDeepLinkManager parseDeepLinkValue: 解析异常", e)
            ErrorReporter.report(
                PvDeepLinkNotValidEvent(position, oneLinkUrl, "parseDeepLinkValue error:${e.message}")
            )
            return null
        }
    }

    fun handleFacebookDeepLink(context: Context, intent: Intent) {
        // The countdown happens first, on every call, before any parsing that could throw.
        PvIpuaDeeplinkManager.latchCountDown("FB直投触发")

        try {
            if (handleDeepLink(intent)) return
            // Deferred data is fetched only when the Intent had no target URL and the handler
            // agrees to it.
            if (deepLinkHandler.shouldHandleDeferred()) {
                handleDeferredDeepLink(context)
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TF_FBDeepLinkManager", "handleDeepLinkWithFacebook Exception!", e)
        }
    }

}
