/*
 * Draws one clickable label in a row of index ranges. It shows the range through display() and
 * uses accent colour and emphasis style when the shared selectedPosition falls inside it. A click
 * calls scrollToFirstItem on a ScrollToFirstItemAction built for the range and the recycler view.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppTypography2
import app.theme.ThemeColors
import ui.clickableDefault
import kotlin.ranges.IntRange

class RangeItemContent(
    private val ranges: List<IntRange>,
    private val recyclerView: RecyclerView,
    private val selectedPosition: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val range = ranges[index]
        val first = range.first
        val last = range.last
        val current = selectedPosition.intValue
        // The check includes both ends, so with 0..9 a current value of 9 is in range. If two
        // ranges share an endpoint, both light up for that value.
        val inRange = current in first..last
        // The click handler is remembered per recyclerView and range, so it is rebuilt only when
        // one of them changes.
        Box(
            modifier = androidx.compose.ui.Modifier
                .padding(8.dp)
                .clickableDefault(
                    onClick = remember(recyclerView, range) { ScrollToFirstItemAction(recyclerView, range)::scrollToFirstItem }
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = range.display(),
                color = if (inRange) {
                    ThemeColors.current().accent()
                } else {
                    ThemeColors.current().secondaryText()
                },
                style = if (inRange) {
                    AppTypography2.current().emphasisText()
                } else {
                    AppTypography2.current().regularText()
                }
            )
        }
    }
}
