/*
 * Exposes PvFeedProviderImpl as a FeedProvider routed at "/main/feed_module/PvFeedProvider" in
 * "feed_module". Every override forwards straight to that one object, so series, loading and
 * back-press state live there and not in this adapter.
 */
package feed

import app.service.FeedProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.PvFeedProviderImpl

@Module("feed_module")
@Route(path = "/main/feed_module/PvFeedProvider")
class FeedProviderAdapter : FeedProvider {

    /**
     * Refers to a single object, so every adapter instance shares the same state.
     */
    private val impl = PvFeedProviderImpl


    override fun getCurrentSeries(): PvLordeRex? = impl.getCurrentSeries()

    override suspend fun refreshSeries() = impl.refreshSeries()

    override fun clearSeries() = impl.clearSeries()

    override fun isLoading(): Boolean = impl.isLoading()

    override fun onBackPressed(): Boolean = impl.onBackPressed()

    override fun reset() = impl.reset()

    override fun release() = impl.release()
}
