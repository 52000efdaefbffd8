/*
 * Both tests read the router singleton that the application's start has already filled. Neither
 * test registers routes, so the router's contents come only from that start.
 */
package com.torbedor.read.welriria.router.api

import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** After the application starts, the router's tables (PvXXRouterInit) hand each path to the class that serves it under its real name. */
@RunWith(RobolectricTestRunner::class)
class RouteTablesTest {
    @Test
    fun providerPathsReachTheirClasses() {
        val router = PvRouter.getInstance() // loaded by the application's start
        // The path is the failure message. A path without a provider gives a null class name,
        // which fails the comparison instead of throwing.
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

    @Test
    fun everyRoutedProviderLoadsAndEveryRoutedActivityIsDeclared() {
        val router = PvRouter.getInstance()
        // isInstance is false for null, so a provider that fails to load also fails, named by its
        // path.
        router.providerMap.forEach { (path, cls) -> assertTrue(path, cls.isInstance(router.getProvider(path))) }
        val app = RuntimeEnvironment.getApplication()
        // getActivityInfo throws for a component missing from the manifest, and runCatching keeps
        // those routes as failures.
        val undeclared = router.map.filterValues { runCatching { app.packageManager.getActivityInfo(ComponentName(app, it), 0) }.isFailure }
        // Comparing with an empty map makes a failure print every undeclared route.
        assertEquals(emptyMap<String, Any>(), undeclared)
    }
}
