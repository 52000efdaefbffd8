/*
 * Tracking hook that adds page_name and page_type from the application's consent texts to each
 * event's params.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import app.pop.PvApplicationProvider
import app.track.Trackable
import app.track.putIfAbsent
import org.json.JSONObject

/**
 * 追踪回调
 * 补充参数的回调
 */

class TrackParamsEnricher : Trackable {
    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {

        // Existing keys are kept; if the provider, the texts or params are null nothing is added,
        // and true is returned regardless.
        PvApplicationProvider.INSTANCE?.getConsentTexts()?.let { consentData ->
            params?.putIfAbsent("page_name", consentData.first)
            params?.putIfAbsent("page_type", consentData.second)
        }
        return true
    }
}
