/*
 * Routes feed interaction intents to whatever interaction provider is registered, exposing its
 * result flow and sending intents on a background coroutine.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.request.IxdaTraIntent
import app.service.LordeRexInteractionProvider
import kotlinx.coroutines.Dispatchers
import app.base.BaseRepository
import app.base.BaseViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class PvLordeRexInteractionViewModel : BaseViewModel<BaseRepository>() {

    /**
     * Re-resolved on every read; with no provider, each read yields a fresh shared flow that
     * nothing emits to.
     */
    val intentFlow
        get() = (LordeRexInteractionProvider.getInteractionProvider()?.intentFlow
            ?: kotlinx.coroutines.flow.MutableSharedFlow<IxdaTraIntent.IntentResult>())

    fun interactionIntentTo(intent: IxdaTraIntent) {
        viewModelScope.launch(Dispatchers.IO) {
            LordeRexInteractionProvider.getInteractionProvider()?.sendIntent(intent)
        }
    }

}
