/*
 * Builds a bottom filter panel: a scrollable list of categories, each a title over wrapping chips,
 * above Clear and Apply buttons. FilterScreen owns the current selections as a map from category
 * id to option. A chip tap travels up through FilterCategoryList as the tapped category and
 * option; FilterScreen rewrites its map with withOption and then forwards the same pair to its
 * caller. Clear reseeds the map from getFirstOptions, and Apply turns the map into a
 * PvFilterResult. One ScrollState drives both the list and the fade shown at its bottom edge while
 * more content lies below.
 */
package filter

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FilterScreen(
    filterData: PvFilterData,
    onApply: (PvFilterResult) -> Unit,
    onClear: () -> Unit,
    onSelectionChange: (PvFilterCategory?, PvFilterOption?) -> Unit,
) {
    // The map is seeded once from filterData on first composition. Because remember has no key, a
    // later filterData does not reseed it; only a chip tap or Clear changes it.
    var selections by remember { mutableStateOf(filterData.getSelectedOptions()) }
    val scrollState = rememberScrollState()
    // derivedStateOf makes readers recompose only when the near-end answer flips, not on every
    // scrolled pixel.
    val isNearEnd by remember {
        derivedStateOf { scrollState.isScrollNearEnd() }
    }
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // On an 800dp tall screen the panel is capped at 440dp and the list box below at 360dp, which
    // keeps 80dp for the button row.
    val maxHeight = screenHeight * 0.55f
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = maxHeight)
            .background(Color(0xFF0A0A0A)),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = maxHeight - 80.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Local state is updated before the caller is told, so the chips show the new choice
            // even if the caller does nothing with it.
            FilterCategoryList(
                categories = filterData.categories,
                selections = selections,
                onSelectionChange = { category, option ->
                    selections = selections.withOption(category?.id, option)
                    onSelectionChange(category, option)
                },
                scrollState = scrollState,
            )
            // It is drawn after the list inside the same Box, so it sits on top of the list,
            // pinned to the bottom edge, and fades out once the end is reached.
            BottomGradient(
                modifier = Modifier.align(Alignment.BottomCenter),
                visible = !isNearEnd
            )
        }
        // Clear swaps in each category's first option rather than emptying the map. Apply reads
        // the map as it stands at tap time.
        ActionButtons(
            onClear = {
                selections = filterData.getFirstOptions()
                onClear()
            },
            onApply = {
                val result = selections.toFilterResult()
                onApply(result)
            }
        )
    }
}

// True when the content cannot scroll or is within 10px of the bottom.
private fun ScrollState.isScrollNearEnd(): Boolean {
    val max = maxValue
    val current = value
    // A zero maxValue means everything fits, so nothing is hidden. With maxValue 500, a value of
    // 495 leaves 5px and counts as near the end, while 480 leaves 20px and does not.
    if (max == 0) return true
    return (max - current) < 10
}

@Composable
fun ActionButtons(
    onClear: () -> Unit,
    onApply: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, start = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both buttons take weight 1f, so they split the row width evenly after the 11dp gap.
        Button(
            modifier = Modifier
                .weight(1f)
                .height(44.dp),
            onClick = onClear,
            shape = RoundedCornerShape(22.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0x1AFFFFFF)
            ),
        ) {
            // The line height works out to 16.8sp (12sp × 1.4), set independently of the 16sp font
            // size.
            Text(
                text = "Clear",
                color = Color.White,
                fontSize = 16.sp,
                style = LocalTextStyle.current.copy(
                    lineHeight = 12.sp * 1.4f
                )
            )
        }
        Button(
            modifier = Modifier
                .weight(1f)
                .height(44.dp),
            onClick = onApply,
            shape = RoundedCornerShape(22.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF47BAAF)
            ),
        ) {
            Text(
                text = "Apply",
                color = Color.Black,
                fontSize = 16.sp,
                style = LocalTextStyle.current.copy(
                    lineHeight = 12.sp * 1.4f
                )
            )
        }
    }
}

@Composable
fun BottomGradient(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
) {
    // Alpha animates over 300ms instead of switching, so the hint fades as the list crosses the
    // near-end threshold.
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 300), label = "gradient_alpha"
    )
    // The top colour has zero alpha, so the 24dp strip blends from transparent into the panel
    // background.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(24.dp)
            .alpha(alpha)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0x0A0A0A), Color(0xFF0A0A0A))
                )
            )
    )
}

@Composable
fun ChipFlowRow(
    options: List<PvFilterOption>?,
    selectedOption: PvFilterOption?,
    onOptionClick: (PvFilterOption) -> Unit,
    modifier: Modifier = Modifier,
    horizontalSpacing: Dp = 8.dp,
    verticalSpacing: Dp = 8.dp,
) {
    // This custom Layout wraps chips into rows like text. A null options list emits no children
    // and yields a zero-height layout.
    Layout(
        modifier = modifier,
        content = {
            options?.forEach { option ->
                val selected = option.id == selectedOption?.id
                FilterChip(
                    option = option,
                    selected = selected,
                    onClick = { onOptionClick(option) }
                )
            }
        }
    ) { measurables, constraints ->
        val horizontalGap = horizontalSpacing.roundToPx()
        val verticalGap = verticalSpacing.roundToPx()
        val rows = mutableListOf<MutableList<Placeable>>()
        var currentRow = mutableListOf<Placeable>()
        var currentWidth = 0
        var currentRowHeight = 0
        // Start a new row whenever the next chip would exceed the available width.
        measurables.forEach { measurable ->
            val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
            // Each chip is measured with minimum sizes cleared, so it takes its natural size. The
            // first chip in a row needs no leading gap. For example, with maxWidth 300 and gap 8,
            // chips of 120 and 120 reach 248; a third chip of 100 would reach 356, so it starts a
            // new row.
            val prospectiveWidth = if (currentRow.isEmpty()) {
                placeable.width
            } else {
                currentWidth + horizontalGap + placeable.width
            }
            // Because of the isNotEmpty check, a chip wider than maxWidth is still placed, alone
            // on its own row, instead of producing an empty row.
            if (prospectiveWidth > constraints.maxWidth && currentRow.isNotEmpty()) {
                rows.add(currentRow)
                currentRow = mutableListOf(placeable)
                currentWidth = placeable.width
                currentRowHeight = placeable.height
            } else {
                currentRow.add(placeable)
                currentWidth = prospectiveWidth
                currentRowHeight = maxOf(currentRowHeight, placeable.height)
            }
        }
        // The last row is never closed inside the loop, so it is added here.
        if (currentRow.isNotEmpty()) rows.add(currentRow)
        // Each row contributes its tallest chip plus one vertical gap, except the last row, which
        // gets no trailing gap. The placement loop below advances y by the same amounts, so the
        // rows fill exactly totalHeight.
        val rowHeights = rows.mapIndexed { index, row ->
            val rowHeight = row.maxOfOrNull { it.height } ?: 0
            rowHeight + if (index < rows.size - 1) verticalGap else 0
        }
        val totalHeight = rowHeights.sum()
        // The layout always reports the full max width, however wide the longest row is.
        layout(constraints.maxWidth, totalHeight) {
            var yPosition = 0
            rows.forEach { row ->
                var xPosition = 0
                row.forEach { placeable ->
                    placeable.placeRelative(x = xPosition, y = yPosition)
                    xPosition += placeable.width + horizontalGap
                }
                yPosition += (row.maxOfOrNull { it.height } ?: 0) + verticalGap
            }
        }
    }
}

@Composable
fun FilterCategoryItem(
    category: PvFilterCategory,
    selectedOption: PvFilterOption?,
    onOptionClick: (PvFilterOption) -> Unit,
) {
    // Title and chips are spaced 8dp apart, and a null title renders as empty text.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = category.title.orEmpty(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        ChipFlowRow(
            options = category.options,
            selectedOption = selectedOption,
            onOptionClick = onOptionClick,
        )
    }
}

@Composable
fun FilterChip(
    option: PvFilterOption,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Both colours animate over 150ms, so toggling selection crossfades instead of snapping.
    val backgroundColor by animateColorAsState(
        targetValue = if (selected) Color(0x1A47BAAF) else Color(0x0DFFFFFF),
        animationSpec = tween(durationMillis = 150),
        label = "chip_bg"
    )
    val textColor by animateColorAsState(
        targetValue = if (selected) Color(0xFF47BAAF) else Color(0x8CFFFFFF),
        animationSpec = tween(durationMillis = 150),
        label = "chip_text"
    )
    // Modifier order matters here. Clipping before background and clickable keeps the fill and
    // touch ripple inside the rounded shape. Padding after clickable makes the padded area part of
    // the tap target.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        // Labels are held to one line and ellipsized, so every chip stays a single text line tall.
        Text(
            text = option.label.orEmpty(),
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun FilterCategoryList(
    categories: List<PvFilterCategory>,
    selections: Map<String?, PvFilterOption?>,
    onSelectionChange: (PvFilterCategory?, PvFilterOption?) -> Unit,
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
) {
    // Padding comes after verticalScroll, so it scrolls with the content rather than staying fixed
    // around the viewport.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A category whose id has no entry in selections gets null, so none of its chips is
        // highlighted. This callback always passes a non-null category, even though the parameter
        // type allows null.
        categories.forEach { category ->
            val selected = selections[category.id]
            FilterCategoryItem(
                category = category,
                selectedOption = selected,
                onOptionClick = { option ->
                    onSelectionChange(category, option)
                }
            )
        }
    }
}
