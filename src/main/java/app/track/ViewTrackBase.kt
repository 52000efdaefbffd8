/*
 * A default view track that hands events to a lambda; the default lambda returns false, so events
 * travel upward.
 */
package app.track

import android.view.View
import org.json.JSONObject

open class ViewTrackBase(
    trackView: View,
    open val action: (trackable: Trackable, event: String, params: JSONObject?) -> Boolean = { _, _, _ -> false },
) : ViewTrack {

    override val view: View = trackView

    init {
        // Binding in init replaces any track already bound to this view.
        view.viewTrack = this
    }

    private var parentTrack: ParentTrack? = null

    // A parent set through setParent overrides the view-hierarchy lookup, and setting null brings
    // that lookup back.
    override val parent2: ParentTrack?
        get() = parentTrack ?: super.parent2

    fun setParent(parent: ParentTrack?) {
        parentTrack = parent
    }

    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        return action(trackable, event, params)
    }
}
