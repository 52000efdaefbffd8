package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvHomeLocalCache
import kotlinx.coroutines.flow.collectLatest
import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider

/**
 * Collects interaction results from the provider, if one and its flow are available.
 */
private suspend fun collectIntentResults() {
    // Returns at once if the provider or its flow is null. collectLatest cancels an unfinished
    // handler when a newer result arrives.
    LordeRexInteractionProvider.getInteractionProvider()?.getIntentResultFlow()?.collectLatest { result ->
        handleIntentResult(result)
    }
}

/**
 * Stores the collected state of a short series after a collect or uncollect intent.
 */
private fun handleIntentResult(result: IxdaTraIntent.IntentResult) {
    // Later results overwrite earlier ones for the same series id; other intent types are ignored.
    when (val intent = result.intent) {
        is IxdaTraIntent.PvCollect -> PvHomeLocalCache.loadedKeys.put(intent.lordeRexId, true)
        is IxdaTraIntent.PvUncollect -> PvHomeLocalCache.loadedKeys.put(intent.lordeRexId, false)
    }
}
