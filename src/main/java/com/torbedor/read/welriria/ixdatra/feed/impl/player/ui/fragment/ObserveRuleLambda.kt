/*
 * Collects the main tab provider's rule flow, if both exist, and passes each rule to a new
 * WelfareTabRuleHandler for the fragment.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * 订阅观察监听规则
 */

internal class ObserveRuleLambda(private val fragment: PvHomeTabFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        PvIMainTabProvider.getProvider()?.getRuleFlow().let {
            // This suspends as long as the flow keeps emitting; with no provider or no flow it
            // returns at once.
            if (it != null) it.collectLatest { rule -> WelfareTabRuleHandler(fragment)(rule) }
        }
    }
}
