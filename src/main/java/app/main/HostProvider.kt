/*
 * Exposes the AppInfo singleton through the router as a HostApp provider, forwarding every
 * property and open() call to it unchanged, so routed and direct callers see the same values.
 */
package app.main

import app.host.HostApp
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider

@Route(path = "/main/host/host/")
@Module("main")
class HostProvider : PvIProvider, HostApp {
    private val delegate = AppInfo

    override val routeName: String
        get() = delegate.routeName

    override fun open(params: MutableMap<String, String>) {
        delegate.open(params)
    }

    override val tabIndex: Int
        get() = delegate.tabIndex

    override val packageName: String
        get() = delegate.packageName

    override val appName: String
        get() = delegate.appName

    override val isLoggedIn: Boolean
        get() = delegate.isLoggedIn
}
