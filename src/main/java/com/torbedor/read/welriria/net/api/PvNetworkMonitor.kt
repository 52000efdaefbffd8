/*
 * A provider contract that publishes network connectivity as a Flow of PvState values. The
 * companion looks up an implementation by route path and may return null.
 */
package com.torbedor.read.welriria.net.api

import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

import kotlinx.coroutines.flow.Flow

interface PvNetworkMonitor : PvIProvider {

    companion object{
        fun getInstanceOrNull():PvNetworkMonitor? = PvNetworkMonitor::class.insOrNull("/main/net/network_monitor")
    }

    fun observeState(): Flow<PvState>

    enum class PvState{
        NONE,
        WIFI,
        MOBILE
    }
}
