/*
 * Draws one clickable label for a range of episodes. An explicitly chosen index decides the
 * highlight, and the current episode's range is used only when no index has been chosen. A click
 * runs a ScrollToItemAction that is kept across recompositions. A range of one episode shows a
 * single number; wider ranges show both ends.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppTypography2
import app.theme.ThemeColors
import ui.clickableDefault

/**
 * 对应：Compose `itemsIndexed` 的 itemContent
 */
@Composable
internal fun LazyItemScope.IndexedItemContent(
    index: Int,
    ranges: List<IntRange>,
    recyclerView: RecyclerView,
    selectedIndex: MutableState<Int?>,
    currentIndex: MutableIntState
) {
    val i = index
    // Throws when index is outside ranges.
    val range = ranges[i]
    // 判断是否选中
    val selected = if (selectedIndex.value != null) {
        // An explicit choice wins, so with selectedIndex 2 only item 2 is highlighted wherever the
        // current episode is.
        i == selectedIndex.value
    } else {
        // With no explicit choice, current index 7 highlights the item whose range is 6..10.
        currentIndex.intValue in range
    }
    // The action is rebuilt only when the index, view or range changes; selectedIndex is the same
    // state object each time.
    val onItemClick = remember(i, recyclerView, range) {
        ScrollToItemAction(
            index = i,
            view = recyclerView,
            range = range,
            state = selectedIndex
        )
    }
    Column(
        modifier = Modifier
            .padding(start = 0.dp, top = 0.dp, end = 24.dp, bottom = 0.dp)
            .clickableDefault(onClick = onItemClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A range such as 5..5 shows "5"; otherwise the "first-last" text is wrapped left to right
        // so it keeps its order in right-to-left layouts.
        val label = if (range.first == range.last) {
            range.first.toString()
        } else {
            // "3-4"
            BidiFormatter.getInstance()
                .unicodeWrap(
                    "${range.first}-${range.last}",
                    androidx.core.text.TextDirectionHeuristicsCompat.LTR
                )
        }
        // The same selected flag switches both the color and the text style.
        Text(
            text = label,
            color = if (selected) ThemeColors.current().highlightText() else ThemeColors.current().secondaryText(),
            style = if (selected) AppTypography2.current().highlightStyle() else AppTypography2.current().normalStyle(),
        )
    }
}
