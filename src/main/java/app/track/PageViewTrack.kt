/*
 * A page-level view track that binds itself to its view; the secondary constructor turns a
 * Supplier's fillInfo into the event handler.
 */
package app.track

import android.view.View
import org.json.JSONObject

open class PageViewTrack(
    override val trackPage: Any,/*页面管理者*/
    trackView: View,
    trackable: (trackable: Trackable, event: String, params: JSONObject?) -> Boolean
) : ViewTrackBase(trackView, trackable), PageTrack {
    constructor(trackPage: Any, trackView: View, supplier: ViewTrack.Supplier) : this(trackPage, trackView, supplier::fillInfo)
}
