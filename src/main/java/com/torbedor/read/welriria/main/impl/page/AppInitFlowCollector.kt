/*
 * Collects the view model's show flow and, one second after each value, marks the float visible
 * and asks the fragment for a popup when all conditions hold.
 */
package com.torbedor.read.welriria.main.impl.page

import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

class AppInitFlowCollector(
    private val fragment: PvMainFragment,
) {
    suspend operator fun invoke() {
        val viewModel = PvMainFragment.getViewModel(fragment)
        // collectLatest cancels a pending delay when a newer value arrives, so a burst within one
        // second acts only on its last value.
        viewModel.getShowUmpFlow().collectLatest { show ->
            delay(1_000L)
            // Re-read the tab after the delay; a missing value counts as "not the recommend tab".
            val index = PvMainFragment.getViewModel(fragment).getTabIndexLiveData().value
            // Example: show true, float hidden, tab not recommend: flag set, popup requested.
            if (show && !PvMainFragment.isFloatVisible(fragment) && index != PvIMainTabProvider.PvTab.MainRecommend.index) {
                PvMainFragment.setFloatVisibleFlag(fragment, true)
                PvMainFragment.showPopupIfNeeded(fragment)
            }
        }
    }
}
