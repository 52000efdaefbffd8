/*
 * Watches the view model's float state and asks the fragment to update its float on each true
 * value; false is ignored.
 */
package com.torbedor.read.welriria.main.impl.page

import kotlinx.coroutines.flow.collectLatest

class FloatViewStateFlowCollector(
    private val fragment: PvMainFragment,
) {
    suspend operator fun invoke() {
        val state = PvMainFragment.getViewModel(fragment).getFloatStateFlow()
        state.collectLatest { pending ->
            if (pending) {
                PvMainFragment.updateFloatStateFromCallback(fragment)
            }
        }
    }
}
