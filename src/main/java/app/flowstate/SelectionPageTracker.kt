/*
 * Supplies tracking info for the selection page. A PageViewTrack built over this tracker asks the
 * supplier to fill each event's params, and the supplier tags them with this page's type and name.
 */
package app.flowstate

import android.view.View
import app.track.PageViewTrack
import app.track.TrackInfo
import app.track.Trackable
import app.track.ViewTrack
import app.track.putIfAbsent
import org.json.JSONObject

class SelectionPageTracker(private val view: View) : TrackInfo {
    /**
     * The track is bound to a new View created from the given view's context, not to the given
     * view itself.
     */
    val bridge: ViewTrack = PageViewTrack(
        this@SelectionPageTracker,
        View(
            view.getContext()
        ),
        object : ViewTrack.Supplier {
            override fun fillInfo(
                trackable: Trackable,
                event: String,
                params: JSONObject?
            ): Boolean {
                return fillPageInfo(this@SelectionPageTracker, trackable, event, params)
            }
        })

    override fun getDisplayName(): String = "selection"

    override fun getDisplayType(): String = "选集页"

    companion object {
        /**
         * Always returns true, including when params is null and nothing is added.
         */
        private fun fillPageInfo(
            tracker: SelectionPageTracker,
            trackable: Trackable,
            event: String,
            params: JSONObject?
        ): Boolean {
            // putIfAbsent keeps values the caller already set. For example, params that already
            // hold "page" keep it and only gain "page_type" = "selection". Note that "page" takes
            // the display type "选集页".
            if (params != null) {
                putIfAbsent(params, "page", tracker.getDisplayType())
            }
            if (params != null) {
                putIfAbsent(params, "page_type", tracker.getDisplayName())
            }
            return true
        }
    }
}
