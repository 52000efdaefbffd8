/*
 * Answers the feed config request with PvSensorTrack's current pageType value, read again on every
 * call.
 */
package app.main

import app.host.HostAppProvider
import app.service.FeedConfigProvider
import com.torbedor.read.welriria.app.shortvideo.init.track.PvSensorTrack

object PlatformConfig : FeedConfigProvider{
    private val isSandbox: Boolean = HostAppProvider.getHost().tabIndex == 4


    override fun getFeedConfig(): String? {
        return PvSensorTrack.pageType
    }


}
