/*
 * Cancels a pending enter-immerse when the paired value is a paging LoadState rather than content;
 * any other value, including null, does nothing.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.paging.LoadState
import app.flowstate.ImmerseState

/**
 * Pair 的第二项为 LoadState 时取消进入沉浸式.
 */
internal class LoadStateImmerseResetter(private val immerseState: ImmerseState) {
    suspend operator fun invoke(pair: Pair<Int, Any?>) {
        if (pair.second is LoadState) {
            immerseState.cancelEnterImmerse()
        }
    }
}
