package com.torbedor.read.welriria

import analytics.AnalyticsTracker
import org.json.JSONObject

/**
 * Event tracking as the trace reporter and the account code reach it: events go to
 * AnalyticsTracker, which queues them until flush.
 */
object SensorsDataAPI {
    val instance: SensorsDataAPI?
        get() = this

    fun track(eventName: String, properties: JSONObject?) = AnalyticsTracker.track(eventName, properties)

    fun flush() = AnalyticsTracker.flush()
}
