/*
 * Resets app state after a language change. It clears the operation manager, selects the main
 * store tab, re-initialises the SDK with the launch context and stores a boolean flag marking the
 * change.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.AppLaunchInfo
import app.pop.PvApplicationProvider
import app.storage.KeyValueStore
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import kotlinx.coroutines.CoroutineScope
import operation.tab.OperationManager

private class LanguageChangeRefresher {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Each step uses a null-safe call, so a missing manager or provider skips only that step.
        OperationManager.Manager?.reset()
        PvIMainTabProvider.getProvider()?.setCurTabIndex(PvIMainTabProvider.PvTab.MainStore.index)
        PvApplicationProvider.INSTANCE?.initSdk(AppLaunchInfo.getContext())
        KeyValueStore.getInstance().putBoolean("is_from_change_language", true)
    }
}
