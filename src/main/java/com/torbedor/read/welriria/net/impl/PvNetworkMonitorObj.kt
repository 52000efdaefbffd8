/*
 * Turns Android connectivity callbacks into a Flow of one connection state: NONE, WIFI or MOBILE.
 * Each collection registers a NetworkStateCallback with its own per-network map, sends one initial
 * state for the active network and unregisters when collection stops. The callback writes the map
 * and calls emit, which ranks WIFI above MOBILE; stateOf and stateFromCapabilities map one
 * network's capabilities to a state.
 */
package com.torbedor.read.welriria.net.impl

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.core.content.ContextCompat

import app.AppLaunchInfo

import com.torbedor.read.welriria.net.api.PvNetworkMonitor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

object PvNetworkMonitorObj : PvNetworkMonitor {

    override fun observeState(): Flow<PvNetworkMonitor.PvState> = stateFlow

    /**
     * Cold flow whose body runs anew for each collector. conflate keeps only the newest unread
     * state, flowOn runs the body on IO, and distinctUntilChanged drops repeats, so WIFI then WIFI
     * reaches the collector once.
     */
    private val stateFlow = callbackFlow<PvNetworkMonitor.PvState> {
        // Without a ConnectivityManager the flow sends NONE once and completes.
        val connectivityManager = ContextCompat.getSystemService(AppLaunchInfo.application!!, ConnectivityManager::class.java)
            ?: run {
                trySend(PvNetworkMonitor.PvState.NONE)
                close()
                return@callbackFlow
            }

        // 维护所有可用网络的状态
        val stateMap = mutableMapOf<Network, PvNetworkMonitor.PvState>()

        val callback = NetworkStateCallback(connectivityManager, stateMap, this)

        // 监听所有互联网可用的网络（不限制传输类型）
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        connectivityManager.registerNetworkCallback(request, callback)

        // 初始化：获取当前默认网络
        val defaultNetwork = connectivityManager.activeNetwork
        // The initial state is sent directly and not stored in the map, which fills only through
        // callbacks.
        if (defaultNetwork != null) {
            val state = stateOf(connectivityManager, defaultNetwork)
            trySend(state)
        } else {
            trySend(PvNetworkMonitor.PvState.NONE)
        }

        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }
        .conflate()
        .flowOn(Dispatchers.IO)
        .distinctUntilChanged()

    internal fun stateOf(cm: ConnectivityManager, network: Network): PvNetworkMonitor.PvState {
        val caps = cm.getNetworkCapabilities(network) ?: return PvNetworkMonitor.PvState.NONE
        return if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            PvNetworkMonitor.PvState.NONE
        } else when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> PvNetworkMonitor.PvState.WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> PvNetworkMonitor.PvState.MOBILE
            else -> PvNetworkMonitor.PvState.NONE
        }
    }

    internal fun emit(stateMap: Map<Network, PvNetworkMonitor.PvState>, trySend: ProducerScope<PvNetworkMonitor.PvState>) {
        // WIFI wins over MOBILE: with {wifi: WIFI, cell: MOBILE} the result is WIFI, and after the
        // wifi network is lost it becomes MOBILE.
        val finalState = when {
            stateMap.isEmpty() -> PvNetworkMonitor.PvState.NONE
            stateMap.values.any { it == PvNetworkMonitor.PvState.WIFI } -> PvNetworkMonitor.PvState.WIFI
            stateMap.values.any { it == PvNetworkMonitor.PvState.MOBILE } -> PvNetworkMonitor.PvState.MOBILE
            else -> PvNetworkMonitor.PvState.NONE
        }
        // Non-suspending send, so it can run on the callback thread.
        trySend.channel.trySend(finalState)
    }

    /**
     * Same rules as stateOf, applied to capabilities already in hand.
     */
    internal fun stateFromCapabilities(caps: NetworkCapabilities): PvNetworkMonitor.PvState {
        return if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            PvNetworkMonitor.PvState.NONE
        } else when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> PvNetworkMonitor.PvState.WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> PvNetworkMonitor.PvState.MOBILE
            else -> PvNetworkMonitor.PvState.NONE
        }
    }
}
