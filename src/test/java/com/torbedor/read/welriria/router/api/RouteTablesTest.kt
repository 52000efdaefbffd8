package com.torbedor.read.welriria.router.api

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** After the application starts, the router's tables (PvXXRouterInit) hand each path to the class that serves it under its real name. */
@RunWith(RobolectricTestRunner::class)
class RouteTablesTest {
    @Test
    fun providerPathsReachTheirClasses() {
        val router = PvRouter.getInstance() // loaded by the application's start
        mapOf(
            "/main/ab_test_module/PvIABTestValueProvider" to "com.torbedor.read.welriria.common_business.ab.test.impl.PvABTestValueProviderObj",
            "/main/factory/fragment" to "app.main.EvaFragmentFactory",
            "/main/mine_module/PvMineCfgProvider" to "app.main.MineCfgRouteProvider",
            "/main/account/account/" to "app.account2.AccountProvider",
            "/main/main_module/PvMainProvider" to "app.main.provider.MainProvider",
            "/main/module_push/push_provider" to "push3.PushProvider",
            "/main/image/builder" to "app.image.ImageRequestBuilder",
            "/main/image/fetcher" to "app.image.ImageFetcher",
        ).forEach { (path, name) -> assertEquals(path, name, router.getProvider(path)?.javaClass?.name) }
    }
}
