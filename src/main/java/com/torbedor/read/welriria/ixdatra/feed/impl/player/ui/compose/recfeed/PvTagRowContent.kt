/*
 * Draws a horizontal row of tags using showLordeRexTag, placing them 8 dp apart and centering them
 * vertically.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag
import kotlin.jvm.internal.Ref

internal class PvTagRowContent(private val tags: List<PvTag>,
                               private val count: Ref.IntRef,
                               private val onTagClick: (PvTag) -> Unit) {
    @Composable
    fun rowContent() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // take stops at the list size, so a count of 5 with 3 tags shows 3, and 0 shows none.
            tags.take(count.element).forEach { tag ->
                showLordeRexTag(tag, onTagClick)
            }
        }
    }

}
