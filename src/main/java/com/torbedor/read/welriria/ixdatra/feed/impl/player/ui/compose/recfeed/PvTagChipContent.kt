/*
 * Holds one PvTag and its click callback, and when chipContent runs it draws that tag through
 * showLordeRexTag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.compose.runtime.Composable
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag

internal class PvTagChipContent(private val tag: PvTag,
                                private val onTagClick: (PvTag) -> Unit) {
    @Composable
    fun chipContent() {
        showLordeRexTag(tag, onTagClick)
    }
}
