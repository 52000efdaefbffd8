/*
 * Extension functions that add tracking data to a View and report window events through it.
 * attachEventLogger installs a ViewTrackBase callback that adds window_name and each non-empty
 * eventMap entry to the JSON it is given. The report functions send click_window or pop_window
 * events through the view's viewTrack. They do nothing when viewTrack is null and swallow any
 * exception.
 */
package webview.report

import android.text.TextUtils
import android.view.View
import app.track.Trackable
import app.track.ViewTrackBase
import app.track.viewTrack
import app.track.trackWithFlags
import org.json.JSONException
import org.json.JSONObject

fun View.attachEventLogger(
    eventMap: HashMap<String, String>?,
    windowName: String,
) {
    // The callback changes the JSON passed to it and returns false; a null jsonObject receives
    // nothing.
    ViewTrackBase(this) { _: Trackable, _: String, jsonObject: JSONObject? ->
        try {
            jsonObject?.put("window_name", windowName)
            if (eventMap != null && eventMap.isNotEmpty()) {
                for ((key, value) in eventMap.entries) {
                    // Entries with an empty key or value are skipped, and a failing put drops only
                    // that entry.
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue
                    }
                    if (jsonObject != null) {
                        try {
                            jsonObject.put(key, value)
                        } catch (_: JSONException) {
                        }
                    }
                }
            }
        } catch (_: JSONException) {
        }
        false
    }
}

fun View.reportClick(content: String) {
    try {
        val eventData = JSONObject()
        eventData.put("content", content)
        val viewTrack = this.viewTrack
        viewTrack?.let { it.trackWithFlags("click_window", eventData) }
    } catch (_: Exception) {
    }
}

fun View.reportClose() {
    try {
        val eventData = JSONObject()
        // Close is reported as a click_window event whose content is the fixed close label.
        eventData.put("content", "关闭")
        val viewTrack = this.viewTrack
        viewTrack?.let { it.trackWithFlags("click_window", eventData) }
    } catch (_: Exception) {
    }
}

fun View.reportPopWindow() {
    try {
        val viewTrack = this.viewTrack
        // A pop_window event carries an empty JSON payload.
        viewTrack?.let { it.trackWithFlags("pop_window", JSONObject()) }
    } catch (_: Exception) {
    }
}
