/*
 * Receives events and reports whether it consumed them or let them pass upward.
 */
package app.track

import org.json.JSONObject

interface Trackable {

    /*返回值是事件的消费结果，true消费完成，false继续向上侦听ParentTrack*/
    fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean
}
