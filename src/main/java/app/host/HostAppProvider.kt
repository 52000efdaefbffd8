/*
 * Looks up the HostApp through PvRouter at "/main/host/host/" on every access. It throws
 * NullPointerException when the provider is missing or is not a HostApp, and HostAppProvider
 * exposes the same lookups to Java callers.
 */
@file:JvmName("HostAppProviderKt")

package app.host

import com.torbedor.read.welriria.router.api.PvRouter

val host: HostApp
    get() {
        val provider = PvRouter.getInstance()
            .getProvider("/main/host/host/")
        return provider as? HostApp
            ?: throw NullPointerException("通过路由【/main/host/host/】获取IHostApp失败")
    }

val isHostLoggedIn: Boolean
    get() = host.isLoggedIn

object HostAppProvider {
    @JvmStatic
    fun getHost(): HostApp = host

    fun isHostLoggedIn(): Boolean = app.host.isHostLoggedIn
}
