/*
 * Registers a routed feed config provider that returns whatever the PlatformConfig singleton
 * reports, without caching.
 */
package app.main

import app.service.FeedConfigProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Module("main")
@Route(path = "/main/feed_module/PvFeedCfgProvider")
class PlatformConfigProvider : FeedConfigProvider {
    private val delegate = PlatformConfig


    override fun getFeedConfig(): String? {
        return delegate.getFeedConfig()
    }

}
