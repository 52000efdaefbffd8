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
     * The bridge tracks a new View built from the host view's context, not the host view itself.
     */
    val bridge: ViewTrack = PageViewTrack(
        this@SelectionPageTracker,
        View(
            view.getContext()
        ),
        object : ViewTrack.Supplier {
            override fun fillInfo(
                view: Trackable,
                event: String,
                obj: JSONObject?
            ): Boolean {
                return fillPageInfo(this@SelectionPageTracker, view, event, obj)
            }
        })

    override fun getDisplayName(): String = "selection"

    override fun getDisplayType(): String = "选集页"

    companion object {
        /**
         * Always returns true, including when obj2 is null and nothing is added.
         */
        private fun fillPageInfo(
            obj: SelectionPageTracker,
            view: Trackable,
            event: String,
            obj2: JSONObject?
        ): Boolean {
            if (obj2 != null) {
                // page is filled from displayType and page_type from displayName.
                putIfAbsent(obj2, "page", obj.getDisplayType())
            }
            if (obj2 != null) {
                putIfAbsent(obj2, "page_type", obj.getDisplayName())
            }
            return true
        }
    }
}
