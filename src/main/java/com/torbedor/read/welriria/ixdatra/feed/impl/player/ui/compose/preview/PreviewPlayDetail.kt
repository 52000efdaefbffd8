/*
 * Builds a preview detail panel for one ZenraRioLocalIxdaTra. The dialog wrapper paints a dark
 * panel with rounded top corners and a background image, then draws PreviewPlayDetailContent over
 * it. That content adds a close button and works out a four-line description height, which it
 * passes to IxdaTraInfoContent. IxdaTraInfoContent holds the reserved and expanded states, follows
 * reserve and cancel events for this item's id from the shared intent flow, and lays out the
 * cover, text, buttons and description in a fixed-height scrolling column. The description is
 * measured first; if it overflows it is trimmed by calculateEllipsizedText and redrawn with a
 * "more" label, and a tap expands it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.collectLatest
import app.zenrario.ZenraRioLocalIxdaTra
import app.request.IxdaTraIntent
import res.DrawableRes2
import app.service.LordeRexInteractionProvider
import app.theme.StringRes2
import app.theme.themeColors
import app.ui.clickableWithDebounce
import app.ui.EvaImageCover as imageCover

/**
 * Compose 版本的预览播放详情页。
 */
@Composable
fun PreviewPlayDetailContent(
    ixdaTra: ZenraRioLocalIxdaTra,
    onClose: () -> Unit,
    onReserveClick: (ZenraRioLocalIxdaTra, Boolean) -> Unit,
    onWatchTrailerClick: (ZenraRioLocalIxdaTra) -> Unit,
    onDescriptionToggle: () -> Unit = {}
) {
    // The density is read here so the sp-based description height below can be turned into dp.
    val density = LocalDensity.current
    // Computed once and kept for the life of this composition. Each line is 14sp × 1.57 = 21.98sp,
    // and four lines give 87.92sp. At a font scale of 1 that is about 87.92dp.
    val descSectionHeight = remember {
        val descLineHeight = 14.sp * 1.57f
        val descMaxLines = 4
        with(density) { (descLineHeight * descMaxLines).toDp() }
    }

    // The close row sits above the info area in a plain top-aligned column, so the close button
    // always stays at the top right.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 关闭按钮行
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 12.dp, end = 12.dp, bottom = 0.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            // A tap on the 28dp icon only calls onClose; closing the dialog is left to the caller.
            Image(
                painter = painterResource(id = DrawableRes2.ic_close),
                contentDescription = "Close",
                modifier = Modifier
                    .size(28.dp)
                    .clickable { onClose() }
            )
        }

        // 主内容区域
        IxdaTraInfoContent(
            ixdaTra = ixdaTra,
            descriptionHeight = descSectionHeight,
            onReserveClick = onReserveClick,
            onWatchTrailerClick = onWatchTrailerClick,
            onDescriptionToggle = onDescriptionToggle
        )
    }
}

/**
 * 自适应视频内容区宽度的弹窗 Content，用于放入 Dialog 中。
 */
@Composable
fun PreviewPlayDetailDialogContent(
    ixdaTra: ZenraRioLocalIxdaTra,
    onClose: () -> Unit,
    onReserveClick: (ZenraRioLocalIxdaTra, Boolean) -> Unit = { _, _ -> },
    onWatchTrailerClick: (ZenraRioLocalIxdaTra) -> Unit = {},
    onDescriptionToggle: () -> Unit = {}
) {
    // The Box takes the size of its largest child. The background image stretches to the full
    // width with FillBounds, and the content composable is drawn over it in declaration order.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            .background(Color(0xFF222222)),
        contentAlignment = Alignment.TopStart
    ) {
        // Background image sized by width
        Image(
            painter = painterResource(id = DrawableRes2.bg_preview_play_detail),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)),
            contentScale = ContentScale.FillBounds
        )

        // Content drawn above the background
        PreviewPlayDetailContent(
            ixdaTra = ixdaTra,
            onClose = onClose,
            onReserveClick = onReserveClick,
            onWatchTrailerClick = onWatchTrailerClick,
            onDescriptionToggle = onDescriptionToggle
        )
    }
}

/**
 * 短剧信息区域。
 */
@Composable
fun IxdaTraInfoContent(
    ixdaTra: ZenraRioLocalIxdaTra,
    descriptionHeight: Dp,
    onReserveClick: (ZenraRioLocalIxdaTra, Boolean) -> Unit,
    onWatchTrailerClick: (ZenraRioLocalIxdaTra) -> Unit,
    onDescriptionToggle: () -> Unit = {}
) {
    // Starts collapsed. Only the collapsed view's click sets it, and that click always passes
    // true.
    var isDescriptionShow by remember { mutableStateOf(false) }
    // Seeded once from ixdaTra.isReserved. After that it changes only through the button below
    // or matching intentFlow events.
    val isReserved = remember { mutableStateOf(ixdaTra.isReserved()) }
    // Scroll state for the fixed-height column. Content taller than totalHeight, such as the
    // expanded description, scrolls instead of growing the panel.
    val scrollState = rememberScrollState()
    // The terms follow the layout: 100dp for the cover row, 44dp for the buttons, the description
    // height, and the 16dp, 24dp and 24dp spacers. With the 87.92dp description that gives about
    // 296dp. Changing any of those spacers or the button height means updating this sum.
    val totalHeight = remember { 100.dp + 44.dp + descriptionHeight + 16.dp + 24.dp + 24.dp } // 简化的总高度

    // 观察预约状态变化
    // 使用 LaunchedEffect 监听，注意：collectLatest 是挂起函数，必须在协程中执行
    val intentFlow = LordeRexInteractionProvider.getInteractionProvider()?.intentFlow
    // The effect is keyed on the flow instance, so collection restarts only if the provider hands
    // back a different flow. When the provider or its flow is null, nothing is collected and only
    // local clicks change isReserved.
    LaunchedEffect(intentFlow) {
        // collectLatest cancels the previous handler when a new result arrives. Each handler here
        // only sets state, so no event is left half-applied.
        intentFlow?.collectLatest { result ->
            val intent = result.intent
            // 使用 when 依据 intentRef 的类型进行判定与智能转换
            when (intent) {
                is IxdaTraIntent.PvReservedPlay -> {
                    // Events carrying another item's id are ignored, so several panels can share
                    // the same flow.
                    if (intent.lordeRexId == ixdaTra.ixdaTraId) {
                        isReserved.value = true
                    }
                }
                is IxdaTraIntent.PvCancelReservedPlay -> {
                    // This mirrors the reserved case. A cancel for this id clears the button
                    // state, even if it came from somewhere else in the app.
                    if (intent.lordeRexId == ixdaTra.ixdaTraId) {
                        isReserved.value = false
                    }
                }
                else -> {}
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(totalHeight)
            .verticalScroll(scrollState)
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 封面 + 信息行
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 封面图
            imageCover(
                imageUrl = ixdaTra.preferredCoverUrl,
                modifier = Modifier.width(75.dp)
            )

            // 标题 + 标签
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // 标题
                Text(
                    text = ixdaTra.ixdaTraName ?: "",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // 标签文本
                Text(
                    text = ixdaTra.getContentTagText(),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Gap between the tag line and the badge. It adds to the 4dp spacing the column
                // already inserts between its children.
                Spacer(modifier = Modifier.height(10.dp))

                // 让文本自然包裹并设定小内边距
                Box(
                    modifier = Modifier
                        .wrapContentSize()
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color(0x1A47BAAF))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The badge reads as the localized label, then ": ", then the koTag value as
                    // it is converted to a string.
                    val koName = ixdaTra.koTag
                    Text(
                        text = stringResource(StringRes2.badge_label) + ": " + koName,
                        color = Color(0xFF47BAAF),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 14.sp
                    )
                }
            }
        }

        // The 16dp term in totalHeight.
        Spacer(modifier = Modifier.height(16.dp))

        // 操作按钮行（预约 + 试看预告）
        // Row with two weighted children: each takes 1 portion
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 预约按钮
            val reservedBg = Modifier
                .weight(1f)
                .height(44.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0x26FFFFFF))

            // The reserve button is always shown. If the trailer button is absent, it is the only
            // weighted child and fills the whole row.
            Box(
                modifier = reservedBg
                    .clickableWithDebounce {
                        // Optimistic toggle. Local state and the shared ixdaTra object flip
                        // before the callback runs, so the label changes at once. A later flow
                        // event for this id overwrites it.
                        val newReserved = !isReserved.value
                        isReserved.value = newReserved
                        // If reservationInfo is null it stays null. Only the local state flips,
                        // and the caller still receives newReserved.
                        ixdaTra.reservationInfo = ixdaTra.reservationInfo?.copy(isReserved = newReserved)
                        onReserveClick(ixdaTra, newReserved)
                    },
                contentAlignment = Alignment.Center
            ) {
                // Reserved shows the reserved label at 55% alpha, and unreserved shows the reserve
                // label at full alpha.
                val reserveText = if (isReserved.value) StringRes2.reserved else StringRes2.reserve
                val reserveAlpha = if (isReserved.value) 0.55f else 1f
                Text(
                    text = stringResource(reserveText),
                    color = Color.White.copy(alpha = reserveAlpha),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 18.sp
                )
            }

            // 试看预告按钮（与预约按钮一样占 1 份宽度）
            if (ixdaTra.hasMovieClips()) {
                // Shown only when hasMovieClips() is true. It takes an equal share of the width
                // next to the reserve button and reports this ixdaTra on each tap.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0x26FFFFFF))
                        .clickable { onWatchTrailerClick(ixdaTra) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(StringRes2.watch_trailer),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp
                    )
                }
            }
        }

        // The first 24dp term in totalHeight; it separates the buttons from the description.
        Spacer(modifier = Modifier.height(24.dp))

        // 简介区域
        DescriptionSection(
            description = ixdaTra.introduction ?: "",
            expanded = isDescriptionShow,
            height = descriptionHeight,
            onExpandChange = { showAll ->
                isDescriptionShow = showAll
                onDescriptionToggle()
            }
        )

        // The last 24dp term in totalHeight; it adds bottom room inside the scroll area.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * Picks one of three views for the description. An empty string gets a spacer of the same height,
 * so the panel keeps its layout. Otherwise the expanded flag chooses the collapsed or the full
 * text. Only the collapsed view calls onExpandChange, and it always passes true.
 */
@Composable
private fun DescriptionSection(
    description: String,
    expanded: Boolean,
    height: Dp,
    onExpandChange: (Boolean) -> Unit
) {
    if (description.isEmpty()) {
        Spacer(modifier = Modifier.height(height))
        return
    }

    if (!expanded) {
        CollapsedDescription(
            description = description,
            height = height,
            onClick = { onExpandChange(true) }
        )
    } else {
        ExpandedDescription(text = description)
    }
}

/**
 * Draws the description in two passes inside a box of fixed height. The first pass lays out plain
 * text clipped to four lines. If that layout overflows, the trimmed text is saved and the second
 * pass draws it with "..." and the localized more label as one clickable text.
 */
@Composable
private fun CollapsedDescription(
    description: String,
    height: Dp,
    onClick: () -> Unit
) {
    // Keyed on description, so a new description resets the view to the measuring pass.
    val isTruncated = remember(description) { mutableStateOf(false) }
    // Keeps the trimmed prefix from the layout callback. It starts as the full text.
    val adjustedText = remember(description) { mutableStateOf(description) }

    Box(
        // Give the inner layout a fixed height (descriptionHeight).
        modifier = Modifier
            .fillMaxWidth()
            .height(height),
        // 顶对齐：将文本行起点贴近容器顶部，确保首行与折叠态文本起点对齐。
        contentAlignment = Alignment.TopStart
    ) {
        // Text that fits in four lines stays on this branch and is not clickable, since nothing is
        // hidden.
        if (!isTruncated.value) {
            Text(
                text = description,
                modifier = Modifier.fillMaxWidth(),
                color = themeColors().textPrimary.copy(alpha = 0.55f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 22.sp,
                overflow = TextOverflow.Clip,
                maxLines = 4,
                onTextLayout = { layoutResult ->
                    val (text, truncated) = calculateEllipsizedText(
                        original = description,
                        layoutResult = layoutResult,
                        maxLines = 4
                    )
                    if (truncated) {
                        // This is written only when the text overflows. Setting isTruncated next
                        // triggers recomposition into the annotated branch, so this callback does
                        // not run again for the same description.
                        adjustedText.value = text
                        isTruncated.value = true
                    }
                }
            )
        } else {
            // Build styled annotated string where the expand text is white; the whole text is clickable.
            val annotated = buildAnnotatedString {
                // Truncated text uses original color and size
                withStyle(
                    SpanStyle(
                        color = themeColors().textPrimary.copy(alpha = 0.55f),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                ) {
                    // The trimmed prefix is at least eight characters shorter than the visible
                    // four lines, which leaves room for the dots and the label.
                    append(adjustedText.value)
                    append("...")
                }

                // Expand text: white.
                withStyle(
                    SpanStyle(
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                ) {
                    // The label is styled white, unlike the dimmed description before it.
                    append(stringResource(StringRes2.more))
                }
            }

            // The click covers the whole text, not just the label, and always asks for the
            // expanded view.
            Text(
                text = annotated,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onClick() },
                color = themeColors().textPrimary.copy(alpha = 0.55f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 22.sp
            )
        }
    }
}

@Composable
private fun ExpandedDescription(text: String) {
    // There is no maxLines and no fixed height. The full text sets its own height, and the parent
    // scroll state handles any overflow.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = Color.White.copy(alpha = 0.55f),
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 22.sp
    )
}

// 计算截断文本：
private fun calculateEllipsizedText(
    original: String,
    layoutResult: TextLayoutResult,
    maxLines: Int
): Pair<String, Boolean> {
    // Trimming happens only when the layout reports hidden text. A layout that fits, or has no
    // lines, returns the original text and false.
    return if (layoutResult.hasVisualOverflow && layoutResult.lineCount > 0) {
        val safeMaxLines = maxLines.coerceAtLeast(1)
        val lastVisibleLine = (layoutResult.lineCount - 1).coerceIn(0, safeMaxLines - 1)
        // 取第 lastVisibleLine 行的末尾偏移，然后保守减去预留字符再截断，
        // 以预留省略号与展开文字的显示空间。
        val rawEnd = layoutResult.getLineEnd(lineIndex = lastVisibleLine, visibleEnd = true)
        val leaveChars = 8
        // For example, a line end of 120 gives 112, and original.substring(0, 112) is kept. Any
        // end below 8 is clamped to 0, which returns an empty prefix that is still marked as
        // truncated.
        val end = (rawEnd - leaveChars).coerceAtLeast(0)
        val trimmed = original.substring(0, end)
        Pair(trimmed, true)
    } else {
        Pair(original, false)
    }
}
