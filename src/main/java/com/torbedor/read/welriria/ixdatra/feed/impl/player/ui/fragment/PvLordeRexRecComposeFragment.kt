/*
 * Routed fragment that shows the recommendation feed screen and takes part in event tracking.
 * onCreateView returns a new ComposeView whose content is PvLordeRexRecScreen. getDisplayName and
 * getDisplayType give the page identity used by tracking. onTrackEvent adds a bar_tab value to
 * each event's params before handing the event to the base handling.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed.PvLordeRexRecScreen

import app.track.TrackInfo
import app.track.Trackable
import app.track.putIfAbsent
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import org.json.JSONObject

@Route(path = "/main/feed_module/PvLordeRexRecFragment")
@Module("feed_module")
class PvLordeRexRecComposeFragment: PvFragmentBase(), TrackInfo {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return ComposeView(requireContext()).apply {
            setContent {
                PvLordeRexRecScreen()
            }
        }
    }

    override fun getDisplayName(): String = "recommendfeed"
    override fun getDisplayType(): String = "推荐feed页"

    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        // putIfAbsent keeps any bar_tab the caller already set; null params are passed on
        // unchanged.
        params?.putIfAbsent("bar_tab", "For you")
        return super.onTrackEvent(trackable, event, params)
    }
}
