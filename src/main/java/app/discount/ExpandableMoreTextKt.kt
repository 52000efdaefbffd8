package app.discount

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints

/**
 * Shows the full text when expanded, otherwise the text collapsed with a "more" option
 *
 * @param text The text to show
 * @param moreText The "more" text for collapsed state
 * @param expanded Whether the text is currently expanded
 * @param textColor Color for the main text
 * @param moreColor Color for the "more" text
 * @param textStyle Text style to use
 * @param onExpandClick Callback when the "more" text is clicked
 * @param modifier Modifier for the component
 */
@Composable
fun ExpandableMoreText(
    text: String,
    moreText: String,
    expanded: Boolean,
    textColor: Color,
    moreColor: Color,
    textStyle: TextStyle,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The expanded state offers no way back. The caller must flip expanded itself.
    if (expanded) {
        // Expanded view - full text only
        Text(
            text = text,
            modifier = modifier,
            color = textColor,
            style = textStyle
        )
    } else {
        // Collapsed view - text with "more" option
        CollapsedMoreText(
            text = text,
            moreText = moreText,
            textColor = textColor,
            moreColor = moreColor,
            textStyle = textStyle,
            onExpandClick = onExpandClick,
            modifier = modifier
        )
    }
}

/**
 * Shows expanded text with collapse option
 * 
 * @param maxLines Number of lines to show when collapsed
 * @param moreText The "more" text for collapsed state
 * @param collapseText The text to show at the bottom when expanded, or null for none
 * @param expanded Whether the text is currently expanded
 * @param textColor Color for the main text
 * @param moreColor Color for the "more" and "collapse" text
 * @param textStyle Text style to use
 * @param onExpandClick Callback when expand/collapse is clicked
 * @param modifier Modifier for the component
 */
@Composable
fun ExpandableTextWithCollapse(
    text: String,
    maxLines: Int,
    moreText: String,
    collapseText: String?,
    expanded: Boolean,
    textColor: Color,
    moreColor: Color,
    textStyle: TextStyle,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With collapseText null, the expanded state has no collapse control.
    if (expanded) {
        // Expanded view - nội dung canh trái
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Display full text
            Text(
                text = text,
                color = textColor,
                style = textStyle
            )
            
            // Thêm nút thu gọn ở đây nếu có collapseText
            if (collapseText != null) {
                // The same onExpandClick callback handles collapsing, so the caller toggles
                // expanded rather than setting it.
                val collapseHighlight = buildAnnotatedString {
                    withStyle(style = SpanStyle(color = moreColor)) {
                        append(collapseText)
                    }
                }
                // Puts the collapse label at the end edge of the Column, under the full text.
                val collapsePadding = Modifier.align(Alignment.End)
                ClickableText(
                    text = collapseHighlight,
                    modifier = collapsePadding,
                    style = textStyle,
                    onClick = { onExpandClick() }
                )
            }
        }
    } else {
        // Collapsed view - use existing implementation
        CollapsedMoreTextWithMaxLines(
            text = text,
            maxLines = maxLines,
            moreText = moreText,
            textColor = textColor,
            moreColor = moreColor,
            textStyle = textStyle,
            onExpandClick = onExpandClick,
            modifier = modifier
        )
    }
}

/**
 * Shows collapsed text with "more" option, truncated to at most two lines
 * 
 * @param moreText The "more" text for collapsed state
 * @param textColor Color for the main text
 * @param moreColor Color for the "more" text
 * @param textStyle Text style to use
 * @param onExpandClick Callback when the "more" text is clicked
 * @param modifier Modifier for the component
 */
@Composable
private fun CollapsedMoreText(
    text: String,
    moreText: String,
    textColor: Color,
    moreColor: Color,
    textStyle: TextStyle,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Use TextMeasurer from Compose to measure text outside of the composition
    val textMeasurer = rememberTextMeasurer()
    // The trailing space is part of the suffix measured in findFittingLength, so changing this
    // string changes how much text fits.
    val ellipsis = "... "
    
    // Use SubcomposeLayout to handle the layout calculations correctly
    SubcomposeLayout(
        modifier = modifier.fillMaxWidth()
    ) { constraints ->
        val layoutContent: SubcomposeMeasureScope.(Constraints) -> MeasureResult = { _ ->
            // Đo kích thước văn bản đầy đủ
            val fullTextWithMore = "$text  $moreText"
            val fullTextLayout = textMeasurer.measure(
                text = AnnotatedString(fullTextWithMore),
                style = textStyle,
                constraints = constraints
            )
            
            when {
                // Văn bản chỉ 1 dòng - không truncate
                fullTextLayout.lineCount <= 1 -> {
                    // Each subcompose call in one measure pass needs its own slot id. Only one
                    // branch runs per pass, but the keys stay distinct so switching branches
                    // disposes the old content.
                    val placeable = subcompose("single_line") {
                            ClickableMoreText(
                                text = text,
                                moreText = moreText,
                                textColor = textColor,
                                moreColor = moreColor,
                                textStyle = textStyle,
                                maxLines = 1,
                                onExpandClick = onExpandClick
                            )
                        }
                    .firstOrNull()
                    ?.measure(constraints)

                    // A zero-size layout results if subcompose emits no measurable child.
                    layout(placeable?.width ?: 0, placeable?.height ?: 0) {
                        placeable?.let { p -> p.placeRelative(0, 0) }
                    }
                }
                
                // Văn bản 2 dòng - không truncate
                fullTextLayout.lineCount <= 2 -> {
                    // Same content as the one-line branch except maxLines = 2. The text already
                    // fits, so nothing is truncated.
                    val placeable = subcompose("two_lines") {
                            ClickableMoreText(
                                text = text,
                                moreText = moreText,
                                textColor = textColor,
                                moreColor = moreColor,
                                textStyle = textStyle,
                                maxLines = 2,
                                onExpandClick = onExpandClick
                            )
                        }
                    .firstOrNull()
                    ?.measure(constraints)

                    layout(placeable?.width ?: 0, placeable?.height ?: 0) {
                        placeable?.let { p -> p.placeRelative(0, 0) }
                    }
                }
                
                // Trường hợp có nhiều hơn 2 dòng - cần truncate
                else -> {
                    // Tìm độ dài text vừa vặn trong 2 dòng
                    val textLength = findFittingLength(
                        textMeasurer = textMeasurer,
                        text = text,
                        suffix = "$ellipsis$moreText",
                        textStyle = textStyle,
                        constraints = constraints,
                        maxLines = 2
                    )
                    // textLength is at most text.length, so this substring never throws.
                    val truncatedText = text.substring(0, textLength)
                    
                    // Composable hiển thị text đã truncated + ellipsis + moreText với kiểm soát số dòng
                    val placeable = subcompose("truncated") {
                        val annotated = buildAnnotatedString {
                            withStyle(style = SpanStyle(color = textColor)) {
                                append(truncatedText)
                                append(ellipsis)
                            }
                            // onClick below ignores the offset, so tapping any character, not just
                            // moreText, calls onExpandClick.
                            pushStringAnnotation(tag = "more", annotation = "more")
                            withStyle(style = SpanStyle(color = moreColor)) {
                                append(moreText)
                            }
                            pop()
                        }

                        // maxLines = 2 only clips in the case where even the bare suffix overflows
                        // two lines.
                        ClickableText(
                            text = annotated,
                            style = textStyle,
                            maxLines = 2,
                            onClick = { _ -> onExpandClick() }
                        )
                    }
                    .firstOrNull()
                    ?.measure(constraints)

                    layout(placeable?.width ?: 0, placeable?.height ?: 0) {
                        placeable?.let { p -> p.placeRelative(0, 0) }
                    }
                }
            }
        }

        // The lambda ignores its parameter and reads the outer constraints, so the same value is
        // used either way.
        layoutContent(constraints)
    }
}

/**
 * Đo kiểm để tìm độ dài tối đa văn bản vừa vặn trong số dòng tối đa cho trước (tìm kiếm nhị phân).
 */
private fun findFittingLength(
    text: String,
    suffix: String,
    textMeasurer: androidx.compose.ui.text.TextMeasurer,
    textStyle: TextStyle,
    constraints: androidx.compose.ui.unit.Constraints,
    maxLines: Int
): Int {
    var start = 0
    // end starts at text.length, not text.length - 1, so the whole text plus suffix is also tried.
    // The result always lies in 0..text.length, which keeps the caller's substring in range.
    var end = text.length
    var bestLength = 0

    // Binary search for the longest prefix of text that still fits in maxLines once suffix is
    // appended. It assumes a longer prefix never needs fewer lines. For a 10-char text where 6
    // chars plus suffix fit, the mids tried are 5 (fits), 8 (fails), 6 (fits) and 7 (fails), and
    // the result is 6.
    while (start <= end) {
        val mid = (start + end) / 2
        val testText = text.substring(0, mid) + suffix
        // Each pass does a full text layout, so a search costs about log2(text.length) + 1
        // measurements per measure pass.
        val layout = textMeasurer.measure(text = AnnotatedString(testText), style = textStyle, constraints = constraints)
        if (layout.lineCount <= maxLines) {
            bestLength = mid
            start = mid + 1
        } else {
            end = mid - 1
        }
    }
    // Returns 0 when even the bare suffix overflows maxLines. The caller then shows only ellipsis
    // and moreText, clipped by ClickableText's maxLines.
    return bestLength
}

/**
 * Xử lý layout cho trường hợp cần truncate text theo maxLines.
 */
private fun androidx.compose.ui.layout.SubcomposeMeasureScope.layoutWithMaxLines(
    text: String,
    maxLines: Int,
    textStyle: TextStyle,
    ellipsis: String,
    moreText: String,
    textColor: Color,
    moreColor: Color,
    onExpandClick: () -> Unit,
    textMeasurer: androidx.compose.ui.text.TextMeasurer,
    constraints: androidx.compose.ui.unit.Constraints
): MeasureResult {
    // Measure the full text first
    val fullTextLayout = textMeasurer.measure(
        text = AnnotatedString(text),
        style = textStyle,
        constraints = constraints
    )

    // Only text is measured here, without moreText. When it fits in maxLines, no "more" label is
    // shown at all, unlike CollapsedMoreText, which always appends it.
    val placeable = if (fullTextLayout.lineCount <= maxLines) {
            subcompose("no_truncate") {
                Text(
                    text = text,
                    color = textColor,
                    style = textStyle
                )
            }
        .firstOrNull()
        ?.measure(constraints)
        } else {
            // Tìm độ dài văn bản vừa vặn
            val textLength = findFittingLength(
            text = text,
            suffix = "$ellipsis$moreText",
            textMeasurer = textMeasurer,
            textStyle = textStyle,
            constraints = constraints,
            maxLines = maxLines
        )
        // textLength is within 0..text.length, so this substring never throws.
        val truncatedText = text.substring(0, textLength)

            subcompose("truncated") {
                val annotated = buildAnnotatedString {
                    withStyle(style = SpanStyle(color = textColor)) {
                        append(truncatedText)
                        append(ellipsis)
                    }
                    pushStringAnnotation(tag = "more", annotation = "more")
                    withStyle(style = SpanStyle(color = moreColor)) {
                        append(moreText)
                    }
                    pop()
                }

                ClickableText(
                    text = annotated,
                    style = textStyle,
                    maxLines = maxLines,
                    onClick = { _ -> onExpandClick() }
                )
            }
            .firstOrNull()
            ?.measure(constraints)
        }

    // Reports the child's measured size, or zero if subcompose produced nothing.
    return layout(placeable?.width ?: 0, placeable?.height ?: 0) {
        placeable?.let { p -> p.placeRelative(0, 0) }
    }
}

@Composable
private fun ClickableMoreText(
    text: String,
    moreText: String,
    textColor: Color,
    moreColor: Color,
    textStyle: TextStyle,
    maxLines: Int,
    onExpandClick: () -> Unit
) {
    // Add clickable text that includes the text and "more" button
    val annotatedString = buildAnnotatedString {
        // Add the main text
        withStyle(style = SpanStyle(color = textColor)) {
            append(text)
            // These two spaces must match the separator in fullTextWithMore in CollapsedMoreText.
            // Otherwise the measured line count differs from what is drawn, and the one- or
            // two-line branch could clip moreText.
            append("  ")
        }
        // Add clickable "more" text
        pushStringAnnotation(
            tag = "more",
            annotation = "more"
        )
        withStyle(style = SpanStyle(color = moreColor)) {
            append(moreText)
        }
        pop()
    }
    
    // onClick ignores the offset and the "more" annotation, so the whole text expands when tapped.
    ClickableText(
        text = annotatedString,
        style = textStyle,
        maxLines = maxLines,
        onClick = { _ ->
            // We know this was clicked since it's the entire element
            onExpandClick()
        }
    )
}

// Văn bản thu gọn với số dòng tối đa cho trước
@Composable
private fun CollapsedMoreTextWithMaxLines(
    text: String,
    maxLines: Int,
    moreText: String,
    textColor: Color,
    moreColor: Color,
    textStyle: TextStyle,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The measurer is remembered across recompositions, so its layout cache is reused between
    // measure passes.
    val textMeasurer = rememberTextMeasurer()
    val ellipsis = "... "

    // fillMaxWidth sets the minimum width equal to the maximum. The measurer wraps at the full
    // available width, and the measured child fills that width.
    SubcomposeLayout(modifier = modifier.fillMaxWidth()) { constraints ->
        layoutWithMaxLines(
            text = text,
            maxLines = maxLines,
            textStyle = textStyle,
            ellipsis = ellipsis,
            moreText = moreText,
            textColor = textColor,
            moreColor = moreColor,
            onExpandClick = onExpandClick,
            textMeasurer = textMeasurer,
            constraints = constraints
        )
    }
}
