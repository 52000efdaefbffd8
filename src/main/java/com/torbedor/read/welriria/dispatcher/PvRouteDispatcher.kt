/*
 * Routes deep-link strings to registered RouteFilter interceptors. dispatch first asks
 * UpgradeHandler.provider whether a forced upgrade blocks routing, and queues the link while
 * pauseDeepLinks is in effect. Otherwise it parses the link with parseRoute and offers the
 * resulting DeepLinkRoute to each matching filter, in registration order, until one returns true.
 * resumeDeepLinks clears the pause and replays the queued links in arrival order. The skip-routing
 * and force-upgrade flags are only stored and reported here.
 */
package com.torbedor.read.welriria.dispatcher

import android.net.Uri
import android.os.Bundle
import com.torbedor.read.welriria.PvLOG
import deeplink.DeepLinkRoute
import deeplink.RouteFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * deepLink分发器
 * deepLink依次交给注册的拦截器处理，直到有拦截器返回true
 * */
internal object PvRouteDispatcher {

    /**
     * Insertion order is the order in which dispatch tries the filters.
     */
    private val interceptors: MutableList<RouteFilter> = ArrayList()

    /**
     * 是否延迟DeepLink
     * 挂起期间的DeepLink加入pending队列，恢复后再分发
     */
    @Volatile
    private var deepLinksPaused = false
    @Volatile
    private var skipRouting = false

    @Volatile
    private var forceUpgrade = false

    /**
     * Guarded by its own monitor; holds the links that arrived while paused, oldest first.
     */
    private val pendingLinks: MutableList<String> = ArrayList()

    fun enableSkipRouting() {
        skipRouting = true
    }

    fun disableSkipRouting() {
        skipRouting = false
    }

    fun isSkipRouting(): Boolean {
        return skipRouting
    }

    fun enableForceUpgrade() {
        forceUpgrade = true
    }

    fun disableForceUpgrade() {
        forceUpgrade = false
    }

    fun isForceUpgrade(): Boolean {
        return forceUpgrade
    }

    fun addInterceptor(interceptor: RouteFilter) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
    }

    fun pauseDeepLinks() {
        deepLinksPaused = true
    }

    fun resumeDeepLinks() {
        if (!deepLinksPaused) return

        val linksToProcess: Array<String>
        // The flag is cleared and the snapshot taken under the same lock that dispatch uses for
        // its double check. A paused link therefore either lands in this snapshot or is routed
        // directly.
        synchronized(pendingLinks) {
            deepLinksPaused = false
            linksToProcess = pendingLinks.toTypedArray()
        }

        if (linksToProcess.isNotEmpty()) {
            pendingLinks.clear()

            // Each link is switched to Dispatchers.Main in turn, so replayed links run one after
            // another in queue order on the main thread.
            CoroutineScope(Dispatchers.Default).launch {
                for (link in linksToProcess) {
                    withContext(Dispatchers.Main) {
                        dispatch(link)
                    }
                }
            }
        }
    }

    fun dispatch(link: String) {
        PvLOG.logDebug("PvRouteDispatcher", "dispatch Link: $link")
        // A null provider counts as no forced upgrade; when it reports true, the link is dropped,
        // not queued.
        val isForceUpgrade = UpgradeHandler.provider?.isForceUpgrade() ?: false
        PvLOG.logDebug("PvRouteDispatcher", "dispatch:是否强制升级：$isForceUpgrade")
        if (isForceUpgrade) {
            return
        }
        UpgradeHandler.provider?.prepareUpgrade()
        if (deepLinksPaused) {
            synchronized(pendingLinks) {
                // Re-read under the lock because resumeDeepLinks may have cleared the flag after
                // the unsynchronized check. In that case the link is routed now instead of being
                // queued after the snapshot was taken.
                if (deepLinksPaused) { // 双重检查
                    PvLOG.logDebug("PvRouteDispatcher", "dispatch: deepLink 被挂起，加入 pending 队列: $link")
                    pendingLinks.add(link)
                    return
                }
            }
        }
        try {
            val route = parseRoute(link)
            val scheme = route?.scheme
            val host = route?.host
            PvLOG.logDebug("PvRouteDispatcher", "dispatch: route=$route, scheme=$scheme, host=$host")
            // A null route (empty link, or missing scheme or host) skips all filters and is logged
            // as unhandled.
            route?.run {
                interceptors.forEach { filter ->
                    if (filter.matches(this)) {
                        PvLOG.logDebug("PvRouteDispatcher", "dispatch: ${filter.javaClass.simpleName} matched, 即将调用 dispatch...")
                        // An exception from one filter is logged, and the next matching filter is
                        // still tried.
                        try {
                            val filterResult = filter.handle(this)
                            PvLOG.logDebug("PvRouteDispatcher", "dispatch: ${filter.javaClass.simpleName} dispatch 返回 $filterResult")
                            if (filterResult) {
                                // Returns from dispatch itself, so the unhandled-link log below is
                                // skipped.
                                return
                            }
                        } catch (e: Exception) {
                            PvLOG.logErrorWithThrowable("PvRouteDispatcher", "dispatch: ${filter.javaClass.simpleName} dispatch 内部异常！", e)
                        }
                    }
                }
            }
            PvLOG.logDebug("PvRouteDispatcher", "没人处理的Link: $link")
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("PvRouteDispatcher", "dispatch link err: $link", e)
        }
    }

    fun parseRoute(link: String): DeepLinkRoute? {
        if (link.isEmpty()) {
            PvLOG.logDebug("PvRouteDispatcher", "link is empty")
            return null
        }
        val uri = Uri.parse(link)
        val scheme = uri.scheme
        if (scheme.isNullOrEmpty()) {
            PvLOG.logDebug("PvRouteDispatcher", "$link , schema is empty")
            return null
        }
        val host = uri.host
        if (host.isNullOrEmpty()) {
            PvLOG.logDebug("PvRouteDispatcher", "$link , host is empty")
            return null
        }
        val queryParameterNames: Set<String>? = uri.getQueryParameterNames()
        val bundle: Bundle? = if (queryParameterNames != null) {
            val bundle = Bundle()
            for (name in queryParameterNames) {
                val value: String? = uri.getQueryParameter(name)
                value?.takeIf { !it.isBlank() }?.let { bundle.putString(name, it) }
            }
            bundle
        } else {
            null
        }
        return DeepLinkRoute(uri, scheme, host, link, bundle)
    }
}
