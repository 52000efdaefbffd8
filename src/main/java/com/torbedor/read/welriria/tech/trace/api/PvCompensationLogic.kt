package com.torbedor.read.welriria.tech.trace.api

import com.torbedor.read.welriria.SensorsDataAPI

/**
 * Started once the trace listener is set: sends the trace events still queued from before it was set.
 */
object PvCompensationLogic {
    fun start() {
        SensorsDataAPI.instance?.flush()
    }
}
