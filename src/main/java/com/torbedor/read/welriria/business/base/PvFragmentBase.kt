/*
 * Adds page tracking to fragments: a resume event is sent when the fragment implements TrackInfo
 * and tracking has not been turned off, and outgoing events get their page fields filled in.
 */
package com.torbedor.read.welriria.business.base

import app.host.HostAppProvider
import app.track.TrackInfo
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.PvLOG
import org.json.JSONObject

abstract class PvFragmentBase : PvEvaFragment() {
    private var trackEnabled = true

    fun setTrackEnabled(trackEnabled: Boolean) {
        this.trackEnabled = trackEnabled
    }

    override fun onResume() {
        super.onResume()
        if (this is TrackInfo && this.trackEnabled) {
            getViewTrack().trackWithFlags("__event_page_on_resume", null)
        }
        // The current class name is logged only while the host reports being logged in.
        if (HostAppProvider.isHostLoggedIn ()) {
            PvLOG.logDebug("common", "当前页面：" + this.javaClass.simpleName)
        }
    }



    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        if (this is TrackInfo) {
            params?.putIfAbsent("page", this.getDisplayType())
            params?.putIfAbsent("page_type", this.getDisplayName())
        }
        return true
    }

}
