/*
 * Links a tracking node to a view. The node finds its parent through the view hierarchy, and
 * tracks are stored under one shared tag key.
 */
package app.track

import com.torbedor.read.welriria.R
import android.view.View
import android.view.ViewParent

interface ViewTrack : ParentTrack {
    val view: View

    // 默认沿 View 层级向上查找最近绑定的 ViewTrack
    override val parent2: ParentTrack?
        get() {
            // Starts at the direct parent, so the view's own track is skipped; the result is the
            // nearest ancestor track, or null once the root is passed.
            var parent: ViewParent? = view.parent
            while (parent != null) {
                val track = parent.viewTrack
                if (track != null) return track
                parent = parent.parent
            }
            return null
        }

    /** Fills an event's page info; the form SelectionPageTracker hands to PageViewTrack. */
    fun interface Supplier {
        fun fillInfo(trackable: Trackable, event: String, params: org.json.JSONObject?): Boolean
    }

    companion object TagKeyHolder {
        val tagKey = R.id.itemViewOfTrackable
    }
}
