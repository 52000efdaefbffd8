package com.torbedor.read.welriria.net.api

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import kotlin.jvm.JvmStatic

object PvNetworkMonitorUtil {

    /**
     * The lookup runs once, and lazy keeps even a null result.
     */
    private val monitor: PvNetworkMonitor? by lazy { PvNetworkMonitor.getInstanceOrNull() }

    @JvmStatic
    fun isNetworkAvailableNow():Boolean = runBlocking {
        // This blocks the calling thread until the first state arrives. With no monitor, null
        // differs from NONE, so the result is true.
        monitor?.observeState()?.first() != PvNetworkMonitor.PvState.NONE
    }
}
