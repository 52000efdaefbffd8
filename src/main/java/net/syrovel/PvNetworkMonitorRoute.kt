/*
 * Registers a PvNetworkMonitor under the "net" module and a router path. observeState hands back
 * the flow of PvNetworkMonitorObj directly, so every instance of this route observes the same
 * source.
 */
package net.syrovel

import com.torbedor.read.welriria.net.api.PvNetworkMonitor
import com.torbedor.read.welriria.net.impl.PvNetworkMonitorObj
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import kotlinx.coroutines.flow.Flow

@Module(value = "net")
@Route(path = "/main/net/network_monitor")
class PvNetworkMonitorRoute : PvNetworkMonitor {

    private val monitor = PvNetworkMonitorObj

    override fun observeState(): Flow<PvNetworkMonitor.PvState> {
        return monitor.observeState()
    }

}
