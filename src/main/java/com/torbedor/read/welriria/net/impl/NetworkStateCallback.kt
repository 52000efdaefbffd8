/*
 * Feeds Android network callbacks into a per-network state map owned by PvNetworkMonitorObj's
 * callback flow. Each callback updates or removes one entry, then has PvNetworkMonitorObj.emit
 * reduce the whole map to one combined state and send it.
 */
package com.torbedor.read.welriria.net.impl

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.torbedor.read.welriria.net.api.PvNetworkMonitor

import kotlinx.coroutines.channels.ProducerScope

internal class NetworkStateCallback(
    private val cm: ConnectivityManager,
    private val stateMap: MutableMap<Network, PvNetworkMonitor.PvState>,
    private val trySend: ProducerScope<PvNetworkMonitor.PvState>
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        // 新网络可用
        val state = PvNetworkMonitorObj.stateOf(cm, network)
        // Replaces any earlier entry, so the map holds exactly one state per network.
        stateMap[network] = state
        PvNetworkMonitorObj.emit(stateMap, trySend)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        // 网络能力变化（如 WiFi 连上、流量激活）
        val state = PvNetworkMonitorObj.stateFromCapabilities(networkCapabilities)
        // Uses the capabilities delivered with the callback rather than querying the manager
        // again.
        stateMap[network] = state
        // 计算当前综合状态
        PvNetworkMonitorObj.emit(stateMap, trySend)
    }

    override fun onLost(network: Network) {
        // 网络丢失
        stateMap.remove(network)
        // Once the last network is removed the map is empty and emit sends NONE.
        PvNetworkMonitorObj.emit(stateMap, trySend)
    }
}
