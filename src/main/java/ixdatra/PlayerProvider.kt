/*
 * Router-registered feed player service whose members all forward directly to the
 * PvFeedProviderImpl object. Because the delegate is an object, every instance of this class
 * shares its player state, flows and options.
 */
package ixdatra

import android.content.Context
import app.service.PlayerProvider as FeedPlayerProvider
import app.request.PlayerRecord
import app.request.LordeRexOption
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvFeedProviderImpl
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

@Module(value = "feed_module")
@Route(path = "/main/feed_module/PlayerProvider")
class PlayerProvider : FeedPlayerProvider {

    private val delegate = PvFeedProviderImpl

    override fun init(context: Context) {
        delegate.init(context)
    }

    override fun getPlayingOrder(lordeRexId: String): Int = delegate.getPlayingOrder(lordeRexId)

    override fun stop() = delegate.stop()

    /**
     * Being a StateFlow, it always holds a current position, so new collectors get the latest Long
     * at once.
     */
    override fun getPositionFlow(): StateFlow<Long>  = delegate.getPositionFlow()

    /**
     * The series inside the Result is nullable, so null and a failed Result are separate outcomes
     * that callers must both handle.
     */
    override suspend fun loadSeriesRange(
        lordeRexId: String,
        startOrder: Int,
        endOrder: Int
    ): kotlin.Result<PvLordeRex?> = delegate.loadSeriesRange(lordeRexId, startOrder, endOrder)

    /**
     * Returns null when the delegate reports no player state, so callers must handle null.
     */
    override fun getPlayerState(): PlayerRecord? = delegate.getPlayerState()

    override fun setOptions(options: LordeRexOption) {
        delegate.setOptions(options)
    }

    /**
     * Yields the delegate's string-and-int pair for the given series id, or null.
     */
    override fun getSeriesProgress(lordeRexId: String): kotlin.Pair<String, Int>? = delegate.getSeriesProgress(lordeRexId)

    /**
     * The mutable flow itself is returned, so any holder can emit to it as well as collect from
     * it.
     */
    override fun getSeriesFlow(): MutableSharedFlow<kotlin.Pair<String, Int>> = delegate.getSeriesFlow()
}
