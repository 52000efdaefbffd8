/*
 * Registers the main module's routable classes under string keys. Each key goes to the object
 * returned by PvRouter.getInstance() twice. The first call passes the class object, through
 * addFragment for the two fragments or addProvider for the five provider classes. The second call,
 * addPath, passes the fully qualified class name. Both calls use the same key, so renaming a route
 * or moving a class means editing both.
 */
package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.main.impl.page.PvMainFragment
import com.torbedor.read.welriria.main.impl.page.PvSplashAdFragment
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter
import app.main.provider.MainNotifyProvider
import app.main.provider.MainProvider
import app.main.provider.MainTabProvider
import app.main.provider.RefreshLayoutRoute
import app.main.provider.SharedResourceRoute

class PvXXRouterMapping_main_module : PvIBinder {
    /**
     * The calls run in a fixed sequence, fragments first and then providers. Each call fetches the
     * router again through getInstance() rather than keeping a reference.
     */
    override fun map() {
        PvRouter.getInstance()
            .addFragment(
                "/main/main_module/PvMainFragment",
                PvMainFragment::class.java
            )
        // The name string comes from class.java.name, which is the JVM binary name of the class.
        PvRouter.getInstance()
            .addPath(
                "/main/main_module/PvMainFragment",
                PvMainFragment::class.java.name
            )
        PvRouter.getInstance()
            .addFragment(
                "/main/main_module/PvSplashAdFragment",
                PvSplashAdFragment::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/main_module/PvSplashAdFragment",
                PvSplashAdFragment::class.java.name
            )
        PvRouter.getInstance()
            .addProvider(
                "/main/main_module/PvMainNotifyProvider",
                MainNotifyProvider::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/main_module/PvMainNotifyProvider",
                MainNotifyProvider::class.java.name
            )
        PvRouter.getInstance()
            .addProvider(
                "/main/main_module/PvMainProvider",
                MainProvider::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/main_module/PvMainProvider",
                MainProvider::class.java.name
            )
        PvRouter.getInstance()
            .addProvider(
                "/main/main_module/PvMainTabProvider",
                MainTabProvider::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/main_module/PvMainTabProvider",
                MainTabProvider::class.java.name
            )
        // This key does not follow the class name: it is bound to SharedResourceRoute, so a lookup
        // by this key gets that class.
        PvRouter.getInstance()
            .addProvider(
                "/main/main_module/PvPluginSharedResourceProvider",
                SharedResourceRoute::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/main_module/PvPluginSharedResourceProvider",
                SharedResourceRoute::class.java.name
            )
        // Like the entry above, this key names a provider, but the class bound to it is
        // RefreshLayoutRoute.
        PvRouter.getInstance()
            .addProvider(
                "/main/main_module/PvRefreshLayoutProvider",
                RefreshLayoutRoute::class.java
            )
        PvRouter.getInstance()
            .addPath(
                "/main/main_module/PvRefreshLayoutProvider",
                RefreshLayoutRoute::class.java.name
            )
    }
}
