package ixdatra

import app.service.LordeRexInteractionProvider
import app.request.IxdaTraIntent
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvLordeRexInteractionProviderObj
import kotlinx.coroutines.flow.SharedFlow

/**
 * Registered with the router. Both members forward to PvLordeRexInteractionProviderObj, so
 * every instance uses the same delegate object.
 */
@Module(value = "feed_module")
@Route(path = "/main/feed_module/PvLordeRexInteractionProvider")
class InteractionProvider: LordeRexInteractionProvider{
        private val delegate = PvLordeRexInteractionProviderObj
    /**
     * A null return is distinct from a failed Result.
     */
    override suspend fun sendIntent(intent: IxdaTraIntent):kotlin.Result<Int> = delegate.sendIntent(intent)
    override val intentFlow: SharedFlow<IxdaTraIntent.IntentResult> get() = delegate.intentFlow

}
