/*
 * Registers three network providers: the network monitor route, the OkHttp builder and the OkHttp
 * fetcher. Each key is passed to addProvider with the class object, then to addPath with the fully
 * qualified class name.
 */
package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.net.impl.PvOkHttpBuilder
import com.torbedor.read.welriria.net.impl.PvOkHttpFetcher
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter
import net.syrovel.PvNetworkMonitorRoute

class PvXXRouterMapping_net : PvIBinder {
    override fun map() {
        PvRouter.getInstance()
            .addProvider(
                "/main/net/network_monitor",
                PvNetworkMonitorRoute::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/net/network_monitor",
                PvNetworkMonitorRoute::class.java.name
            )
        // The builder and fetcher keys are short and have no descriptive suffix. Each pair must
        // still use the same literal in both of its calls.
        PvRouter.getInstance()
            .addProvider("/main/net/builder", PvOkHttpBuilder::class.java)
        PvRouter.getInstance()
            .addPath("/main/net/builder", PvOkHttpBuilder::class.java.name)
        PvRouter.getInstance()
            .addProvider("/main/net/fetcher", PvOkHttpFetcher::class.java)
        PvRouter.getInstance()
            .addPath(
                "/main/net/fetcher",
                PvOkHttpFetcher::class.java.name
            )
    }
}
