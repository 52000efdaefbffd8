/*
 * Writes one fixed quality index into the shared state that quality tags read when they compose.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.MutableIntState

class SelectQualityAction(
    private val qualityIndex: Int,
    private val selectedQuality: MutableIntState
) {
    fun selectQuality() {
        selectedQuality.intValue = qualityIndex
    }
}
