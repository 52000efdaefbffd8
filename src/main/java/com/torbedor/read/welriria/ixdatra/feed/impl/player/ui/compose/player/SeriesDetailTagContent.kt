/*
 * Holds one tag and its click handler, and composes that tag as a chip without the first-flag or
 * index arguments.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.Composable
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag

internal class SeriesDetailTagContent(
    private val tag: PvTag,
    private val onClick: (PvTag) -> Unit,
) {

    @Composable
    fun composeTag() {
        PvTagChip(tag = tag, onClick = onClick)
    }
}
