package app.main

import app.host.HostApp
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

@Route(path = "/main/host/host/")
@Module("main")
class HostProvider : PvIProvider, HostApp {
    /**
     * Router-registered HostApp. Every method forwards to the AppInfo singleton, so values such as
     * the route name are computed once there.
     */
    private val delegate = AppInfo

    override fun getRouteName(): String {
        return delegate.getRouteName()
    }

    override fun open(params: MutableMap<String, String>) {
        delegate.open(params)
    }

    override fun getTabIndex(): Int {
        return delegate.getTabIndex()
    }

    override fun getPackageName(): String {
        return delegate.getPackageName()
    }

    override fun getAppName(): String {
        return delegate.getAppName()
    }

    override fun isLoggedIn(): Boolean {
        return delegate.isLoggedIn()
    }
}
