/*
 * Asks the incentive config provider, if one is registered, to query the task for scene; with no
 * provider nothing runs and callback is never invoked.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.incentive.IncentiveCfgRouter

class ClaimNotificationRewardAction(private val scene: String, private val callback: (Boolean) -> Unit) {
    suspend operator fun invoke() {
        IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.queryTask(
            scene,
            callback = callback,
        )
    }
}
