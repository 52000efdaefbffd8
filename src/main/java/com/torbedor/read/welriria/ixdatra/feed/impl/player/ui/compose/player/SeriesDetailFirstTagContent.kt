/*
 * Composes only the first tag of a list as a chip, flagged as first and passed the stored index
 * and click handler.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.Composable
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag

internal class SeriesDetailFirstTagContent(
    private val list: List<PvTag>,
    private val index: Int,
    private val onClick: (PvTag) -> Unit,
) {

    @Composable
    fun composeFirstTag() {
        // The list must be non-empty, because first() throws on an empty list.
        PvTagChip(tag = list.first(), isFirst = true, index = index, onClick = onClick)
    }
}
