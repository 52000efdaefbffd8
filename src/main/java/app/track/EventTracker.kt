/*
 * Sends tracking events to one process-wide tracker held in the companion; events sent before
 * register is called are dropped without error.
 */
package app.track

import org.json.JSONObject

interface EventTracker {
    fun track(trackable: Trackable, event: String, params: JSONObject?, flush: Boolean = false,isAutoPutFromInfo: Boolean = false)


    companion object TrackerHolder {
        private var tracker: EventTracker? = null
        fun register(tracker: EventTracker) {
            //只允许注册一次
            if (this.tracker != null) return
            this.tracker = tracker
        }

        fun track(
            trackable: Trackable,
            event: String,
            params: JSONObject?,
            flush: Boolean = false,
            isAutoPutFromInfo: Boolean = false
        ) {
            tracker?.track(trackable, event, params, flush, isAutoPutFromInfo)
        }
    }
}
