/*
 * Lays out the leading tags of a list as a row of chips, 8 dp apart and vertically centred, with
 * every chip sharing one click handler.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvTag
import kotlin.jvm.internal.Ref

internal class SeriesDetailTagRowContent(
    private val list: List<PvTag>,
    // Shared with the enclosing layout; read at composition time so later changes are seen.
    private val count: Ref.IntRef,
    private val onClick: (PvTag) -> Unit,
) {

    @Composable
    fun composeTagRow() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // take() caps the count at the list size, so a count of 5 on 3 tags shows 3, and a
            // negative count throws. IntRef is not Compose state, so a new count shows only once
            // something else causes recomposition.
            list.take(count.element).forEachIndexed { _, tag ->
                PvTagChip(tag = tag, onClick = onClick)
            }
        }
    }
}
