package track

import android.view.View
import app.track.ParentTrack
import app.track.Trackable
import app.track.ViewTrack
import app.track.ViewTrackBase
import app.track.trackWithFlags
import org.json.JSONObject

/** Track bound to a dialog's root view; its action adds the window's keys to each event. */
class ViewTracker(
    view: View,
    action: (trackable: Trackable, event: String, params: JSONObject?) -> Boolean,
) : ViewTrackBase(view, action) {

    /** Sets the track's parent, so its events reach the page's track too. */
    fun addParentTrack(parent: ParentTrack?) = setParent(parent)
}

/** Sends the event from this view track up its parents. */
fun ViewTrack.trackViewTrack(event: String, params: JSONObject?) = trackWithFlags(event, params)

fun ViewTrack.trackViewTrackEvent(event: String, params: JSONObject?) = trackWithFlags(event, params)
