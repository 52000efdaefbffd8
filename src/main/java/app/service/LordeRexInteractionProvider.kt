/*
 * Declares a routed service that takes IxdaTraIntent requests through sendIntent, which returns a
 * Result holding an Int, and publishes IntentResult values on a shared flow. Its companion finds
 * the implementation by route path.
 */
package app.service

import app.request.IxdaTraIntent
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import kotlinx.coroutines.flow.SharedFlow

interface LordeRexInteractionProvider : PvIProvider {

    val intentFlow: SharedFlow<IxdaTraIntent.IntentResult>
    suspend fun sendIntent(intent: IxdaTraIntent): kotlin.Result<Int>

    companion object LordeRexInteractionLocator {
        private const val PATH_INTERACTION =
            "/main/feed_module/PvLordeRexInteractionProvider"
        // Unlike the feed locators, this passes the nullable lookup result straight through, with
        // no cast and no runCatching.
        fun getInteractionProvider(): LordeRexInteractionProvider? {
            return insOrNull<LordeRexInteractionProvider>(
                LordeRexInteractionProvider::class,
                PATH_INTERACTION
            )
        }
    }
}
