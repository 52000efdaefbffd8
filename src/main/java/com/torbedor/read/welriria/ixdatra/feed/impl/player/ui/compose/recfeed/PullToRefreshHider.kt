/*
 * Wraps a pull-to-refresh state so that callers can suspend until its indicator has animated to
 * hidden.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState

@OptIn(ExperimentalMaterial3Api::class)
class PullToRefreshHider(
    private val state: PullToRefreshState,
) {
    suspend fun hide() {
        state.animateToHidden()
    }
}
