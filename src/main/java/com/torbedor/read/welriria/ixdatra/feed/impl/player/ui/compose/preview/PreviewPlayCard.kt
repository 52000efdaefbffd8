/*
 * Renders a horizontal section of preview-play cards on a timeline: a header row, then a LazyRow
 * in which neighbouring items with the same formatted update time form a cluster that is labelled
 * once and joined by one divider line. PreviewPlaySection hands the item list to
 * TimelineScrollList, which keeps its own copy and patches reservation flags from the view model's
 * event flow, changing the keys of patched items so their cards are rebuilt. Each card draws its
 * content in a ComposeView inside a FrameLayout created through AndroidView. That frame is stored
 * in a MutableState shared with checkVisibility, which reports exposure once at least half of the
 * frame's height is on screen. PreviewPlayCardInfo holds the button status, moves it to ONLINE
 * after a computed delay, and turns taps into the status being requested.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHomeContentViewModel
import drawables.DrawableRes2
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import app.unlock.stat.getStringFromRes
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.ZenraRioLocalSection
import app.request.IxdaTraIntent
import app.theme.StringRes2
import app.ui.clickableWithDebounce
import app.ui.EvaImageCover as imageCover

/**
 * One timeline cell, 132.dp wide: a 14.dp row holding the cluster's time label and divider, an
 * 8.dp gap, then the card itself hosted as an Android view.
 */
@Composable
private fun PreviewPlayCardSimple(
    viewModel: PvHomeContentViewModel,
    ixdaTra: ZenraRioLocalIxdaTra,
    isFirstInCluster: Boolean,
    isLastInCluster: Boolean,
    isLastNeighbor: Boolean,
    onClick: () -> Unit,
    onStatusClick: (ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit,
    onExposure: () -> Unit,
) {
    // Captured here so the drawBehind lambda below can convert dp to pixels for the line's
    // overhang and stroke width.
    val density = LocalDensity.current
    Column(
        modifier = Modifier
            .width(132.dp)
            .wrapContentHeight(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(14.dp)
                .graphicsLayer { clip = false },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Only the first card of a cluster shows the time, so each distinct formatted time
            // appears once along the row.
            if (isFirstInCluster) {
                Text(
                    text = ixdaTra.formatUpdateTime(true),
                    color = Color.White.copy(alpha = 0.55f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 12.sp,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.width(10.dp))
            }
            // Takes whatever width the label leaves; for non-first cards that is the full width,
            // so the line runs the whole cell.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(0.5.dp)
                    .graphicsLayer { clip = false }
                    .drawBehind {
                        // Inside a cluster the line ends 10.dp past the box's right edge, which
                        // equals the LazyRow's spacedBy(10.dp) gap, so the lines of neighbouring
                        // cards meet and look continuous. At the end of a cluster or at the last
                        // item it stops at the box edge, leaving a gap before the next cluster's
                        // label.
                        drawLine(
                            color = Color.White.copy(alpha = 0.25f),
                            start = Offset(0f, size.height / 2f),
                            end = Offset(if (isLastInCluster || isLastNeighbor) size.width else size.width + density.run { 10.dp.toPx() }, size.height / 2f),
                            strokeWidth = density.run { 0.5.dp.toPx() }
                        )
                    }
            )
        }
        Spacer(modifier = Modifier
            .height(8.dp))
        // Holds the FrameLayout that the factory creates. It stays null until the factory runs,
        // and checkVisibility returns early while it is null.
        val containerState = remember { mutableStateOf<View?>(null) }
        // Visibility is checked on every global position change, which includes horizontal and
        // parent scrolling. It is also checked after each update, posted so that it runs after the
        // current layout pass has given the view its size.
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned {
                    checkVisibility(ixdaTra, onExposure, containerState)
                },
            factory = { context ->
                buildPlayCardFrame(containerState, viewModel, ixdaTra, onClick, onStatusClick, context)
            },
            update = {
                it.post {
                    checkVisibility(ixdaTra, onExposure, containerState)
                }
            }
        )
    }
}

/**
 * 可见比例达到一半时上报曝光
 */
private fun checkVisibility(
    ixdaTra: ZenraRioLocalIxdaTra,
    onExposure: () -> Unit,
    containerState: MutableState<View?>
) {
    // The view is read from the shared state, not captured, so this function sees the frame the
    // factory built even when it is called from the position callback.
    val cardView = containerState.value
    if (cardView == null) return
    // The rect is in window coordinates and covers only the part of the view that is not clipped
    // by its ancestors.
    val (isVisible, visibleRect) = visibleRect(cardView)
    PvLOG.logDebug(
        "PvPreviewPlay",
        "checkVisibility:shorPlay: ${ixdaTra.ixdaTraName} -- isVisible: $isVisible -- visibleHeight: ${visibleRect.height()}" +
            "\nitemHeight: ${cardView.height}"
    )
    if (!isVisible) return
    // Stops a division by zero before the frame has been measured.
    if (cardView.height <= 0) return
    // Worked case: a 300 px tall card with 150 px on screen gives 0.5 and reports exposure, while
    // 149 px gives about 0.497 and does not. Nothing here records an earlier report, so onExposure
    // runs on every check that passes.
    val percent = visibleRect.height() / cardView.height.toFloat()
    PvLOG.logDebug("PvPreviewPlay", "checkVisibility: visible percent: $percent")
    if (percent >= 0.5f) {
        onExposure()
    }
}

/**
 * 构建一个播放卡片的FrameLayout
 */
private fun buildPlayCardFrame(
    containerState: MutableState<View?>,
    viewModel: PvHomeContentViewModel,
    ixdaTra: ZenraRioLocalIxdaTra,
    onClick: () -> Unit,
    onStatusClick: (ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit,
    ctx: Context,
): FrameLayout = FrameLayout(ctx).also { container ->
    containerState.value = container
    // The card content is composed inside a plain View so that getGlobalVisibleRect can be asked
    // of the frame; the container is put in state before any measuring can happen.
    val composeView = ComposeView(ctx)
    composeView.setContent {
        PreviewPlayCardContent(viewModel, ixdaTra, onClick, onStatusClick)
    }
    // The ComposeView is the frame's only child, so the frame's height is the card content's
    // height.
    container.addView(composeView)
}

/**
 * Title row with an optional trailing icon. The title gets weight 1 and is ellipsized on one line,
 * so a long title never pushes the icon out of the row.
 */
@Composable
private fun PreviewPlayHeader(
    title: String,
    showRightIcon: Boolean,
    onRightIconClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // When false, nothing takes the icon's slot and the title uses the full width.
        if (showRightIcon) {
            Icon(
                painter = painterResource(DrawableRes2.iconMore),
                contentDescription = "More",
                tint = Color.White,
                modifier = Modifier
                    .size(16.dp)
                    .clickable { onRightIconClick() },
            )
        }
    }
}

/**
 * 横向时间线预约推荐区块
 */
@Composable
fun PreviewPlaySection(
    viewModel: PvHomeContentViewModel,
    section: ZenraRioLocalSection,
    onItemClick: ((Int, ZenraRioLocalIxdaTra) -> Unit)? = { _, _ -> },
    onMoreClick: (() -> Unit)? = {},
    onStatusClick: ((Int, ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit)? = { _, _, _ -> },
    onItemExposure: ((Int, ZenraRioLocalIxdaTra) -> Unit)? = { _, _ -> },
) {
    // parentView is the grandparent of the view hosting this composition. It is null when the
    // hierarchy is not that deep, and then the drag handling below leaves touch interception
    // alone.
    val composeView = LocalView.current
    val parentView = composeView.parent?.parent

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
		
		Spacer(modifier = Modifier
			.height(12.dp))
		
        // header
        val showRightIcon = remember { mutableStateOf(!section.moreUrl.isNullOrEmpty()) }
        // A null title shows as empty text and a null onMoreClick becomes a no-op. showRightIcon
        // is remembered without a key, so it reflects the moreUrl of the first section composed at
        // this position.
        PreviewPlayHeader(section.title ?: "", showRightIcon.value, onMoreClick ?: {})
        Spacer(modifier = Modifier
            .height(12.dp))

        // 横向集群时间线滚动列表
        val items = section.shortPlayerList ?: emptyList()
        // A null shortPlayerList is treated as an empty list and gives an empty row.
        TimelineScrollList(
            viewModel,
            items,
            onItemClick,
            onStatusClick,
            parentView,
            onItemExposure
        )
    }
}

/**
 * Fixed 132x243.dp card. The cover, at aspect ratio 0.75, is 176.dp tall at 132.dp wide. The
 * bottom-aligned info column overlaps its lower part, and a tap anywhere outside the status button
 * opens the item.
 */
@Composable
private fun PreviewPlayCardContent(
    viewModel: PvHomeContentViewModel,
    ixdaTra: ZenraRioLocalIxdaTra,
    onClick: () -> Unit,
    onStatusClick: (ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit,
) {
    Box(
        modifier = Modifier
            .width(132.dp)
            .height(243.dp)
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier
                .width(132.dp)
                .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
        ) {
            imageCover(
                imageUrl = ixdaTra.coverUrl,
                cornerRadius = 0.dp,
                containerBorderWidth = 0.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { clip = true }
                    .aspectRatio(0.75f),
                contentScale = ContentScale.FillBounds
            )
        }
        
        // The 32.dp strip goes from alpha 0 through 0.5 to 1 of the cover theme colour, fading the
        // cover into the info panel, which uses the same colour at full alpha.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // cover bottom gradient
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                parseColorOrDefault(
                                    ixdaTra.coverThemeColorOrDefault,
                                    0f
                                ),
                                parseColorOrDefault(
                                    ixdaTra.coverThemeColorOrDefault,
                                    0.5f
                                ),
                                parseColorOrDefault(
                                    ixdaTra.coverThemeColorOrDefault,
                                    1f
                                ),
                            )
                        )
                    )
            ) {
                // The reservation count badge is shown only for non-empty text, pinned to the
                // strip's bottom-right corner.
                ixdaTra.reservationCountText.takeIf { it.isNotEmpty() }?.let {
                    Row(
                        modifier = Modifier
                            .wrapContentSize()
                            .align(Alignment.BottomEnd)
                            .padding(end = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Icon(
                            painter = painterResource(DrawableRes2.iconReservationCount),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.White
                        )
                        Text(
                            text = it,
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 12.sp,
                        )
                    }
                }
            }
            
            PreviewPlayCardInfo(viewModel, ixdaTra, onStatusClick)
        }
    }
}

/**
 * A cluster is a run of neighbours whose formatUpdateTime(true) strings are equal. For formatted
 * times A, A, B, the first positions are 0 and 2 and the last positions are 1 and 2, so a lone
 * item is both first and last.
 */
private fun isFirstInGroup(index: Int, item: ZenraRioLocalIxdaTra, items: List<ZenraRioLocalIxdaTra>): Boolean {
    if (index == 0) return true
    val previous = items.getOrNull(index - 1) ?: return true
    val prevTime = previous.formatUpdateTime(true)
    return item.formatUpdateTime(true) != prevTime
}

/**
 * Mirror of isFirstInGroup, comparing with the next item. The final index, or a missing neighbour,
 * counts as the end of a cluster.
 */
private fun isLastInGroup(index: Int, item: ZenraRioLocalIxdaTra, items: List<ZenraRioLocalIxdaTra>): Boolean {
    if (index == items.size - 1) return true
    val next = items.getOrNull(index + 1) ?: return true
    val nextTime = next.formatUpdateTime(true)
    return item.formatUpdateTime(true) != nextTime
}

/**
 * getGlobalVisibleRect returns false when no part of the view is visible. A null view gives false
 * and an empty rect.
 */
private fun visibleRect(view: View?): Pair<Boolean, Rect> {
    return if (view != null) {
        val rect = Rect()
        val result = view.getGlobalVisibleRect(rect)
        Pair(result, rect)
    } else {
        Pair(false, Rect())
    }
}

/**
 * Owns the on-screen list, the per-id version counters and the drag handling that stops the parent
 * from intercepting horizontal swipes.
 */
@Composable
private fun TimelineScrollList(
    viewModel: PvHomeContentViewModel,
    items: List<ZenraRioLocalIxdaTra>,
    onItemClick: ((Int, ZenraRioLocalIxdaTra) -> Unit)?,
    onStatusClick: ((Int, ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit)?,
    parentView: ViewParent?,
    onItemExposure: ((Int, ZenraRioLocalIxdaTra) -> Unit)?
) {
    // 维护可变状态的 items（初始与传入 items 一致）
    val density = LocalDensity.current
    // Seeded again whenever a new items argument arrives. In between, ViewModel update events
    // replace entries.
    val itemsState = remember(items) { mutableStateOf(items) }
    // Version per item id, raised on each reservation event for that id. It is part of the item
    // key, so the patched card is treated as a new item and its remembered status and delayed
    // ONLINE switch start over.
    val visitedIds = remember { mutableStateMapOf<String, Long>() } // id -> 版本号
    val visitedFlow = viewModel.eventFlow

    // 监听 ViewModel 的更新事件，替换对应条目并更新其版本号
    LaunchedEffect(visitedFlow, itemsState) {
        // Events are handled one at a time; collectLatest cancels an unfinished handler when a
        // newer event arrives.
        visitedFlow.collectLatest { event ->
            val intent = event.intent
            // Only reserve and cancel-reserve intents carry the id used here. Every other event is
            // skipped.
            val id = (intent as? IxdaTraIntent.PvReservedPlay)?.lordeRexId
                ?: (intent as? IxdaTraIntent.PvCancelReservedPlay)?.lordeRexId ?: return@collectLatest
            val current = itemsState.value
            val index = current.indexOfFirst { it.ixdaTraId == id }
            // Ids not present in this section's list are ignored, so events for other sections
            // change nothing here.
            if (index >= 0) {
                // isReserved becomes true for a reserve and false for a cancel. An item whose
                // reservationInfo is null keeps null.
                val updated = current[index].copy(reservationInfo = current[index].reservationInfo
                    ?.copy(isReserved = intent is IxdaTraIntent.PvReservedPlay))
                // A fresh list is assigned, because changing the old list in place would not
                // notify the state and nothing would recompose.
                itemsState.value = current.toMutableList().also { it[index] = updated }
                visitedIds[id] = (visitedIds[id] ?: 0L) + 1
            }
        }
    }
    
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // While any pointer is down, the parent is told not to intercept, so a vertical container
        // cannot take over a horizontal drag.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // 手势期间阻止父容器拦截横向滑动
                    awaitEachGesture {
                        // requireUnconsumed = false lets this fire even when the LazyRow's own
                        // scrolling has already consumed the down event.
                        awaitFirstDown(requireUnconsumed = false)
                        parentView?.requestDisallowInterceptTouchEvent(true)
                        do {
                            val event = awaitPointerEvent()
                        } while (event.changes.any { it.pressed })
                        // Interception is allowed again only after every pointer has lifted.
                        parentView?.requestDisallowInterceptTouchEvent(false)
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            // Read inside the LazyRow content so that a replaced list recomposes the items.
            val list = itemsState.value
            itemsIndexed(
                items = list,
                key = { _, item -> "${item.ixdaTraId}_${visitedIds[item.ixdaTraId] ?: 0L}" }
            ) { index, item ->
                PreviewPlayCardSimple(
                    viewModel = viewModel,
                    ixdaTra = item,
                    isFirstInCluster = isFirstInGroup(index, item, list),
                    isLastInCluster = isLastInGroup(index, item, list),
                    isLastNeighbor = index == list.size - 1,
                    onClick = { onItemClick?.invoke(index, item) },
                    onStatusClick = { play, status -> onStatusClick?.invoke(index, play, status) },
                    onExposure = { onItemExposure?.invoke(index, item) },
                )
            }
        }
    }
}

/**
 * parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws on anything it cannot
 * parse. In both the success and the fallback path, the alpha argument replaces any alpha in the
 * text.
 */
private fun parseColorOrDefault(colorText: String, alpha: Float): Color {
    return try {
        val argb = android.graphics.Color.parseColor(colorText)
        Color(argb).copy(alpha = alpha)
    } catch (e: Throwable) {
        Color(0xFF605943).copy(alpha = alpha)
    }
}

/**
 * Title plus status button under the cover, on a panel filled with the cover theme colour.
 */
@Composable
private fun PreviewPlayCardInfo(viewModel: PvHomeContentViewModel, ixdaTra: ZenraRioLocalIxdaTra, onStatusClick: (ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit) {
    val reservationInfo = ixdaTra.reservationInfo
    val reserved = reservationInfo?.isReserved
    // Keyed on the reservation flag, so a changed isReserved rebuilds the status from the item's
    // data.
    val status = remember(reserved) {
        mutableStateOf(PvPreviewPlayStatus.fromData(ixdaTra))
    }
    // Runs once per card. The wait is remainingTimeToAuth minus the time elapsed since updateTime
    // on the elapsedRealtime clock. For example, 60000 ms remaining with 45000 ms elapsed waits
    // 15000 ms. A null remaining time counts as 0, and a negative result switches to ONLINE at
    // once.
    LaunchedEffect(Unit) {
        val nowCostTime = SystemClock.elapsedRealtime() - ixdaTra.updateTime
        val delayTime = (ixdaTra.remainingTimeToAuth ?: 0L) - nowCostTime
        delay(delayTime.coerceAtLeast(0L))
        status.value = PvPreviewPlayStatus.ONLINE
    }
    Column(
        modifier = Modifier
            .width(132.dp)
            .clip(RoundedCornerShape(bottomEnd = 4.dp, bottomStart = 4.dp))
            .background(parseColorOrDefault(ixdaTra.coverThemeColorOrDefault, alpha = 1f))
            .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 8.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = ixdaTra.ixdaTraName ?: "",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 18.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        )
        
        // The button reports the state being requested, not the current one. The local status is
        // left as it is here and changes when a reservation event patches the item.
        PreviewPlayButton(
            status = status.value,
            onClick = {
                val statusNow = status.value
                when (statusNow) {
                    PvPreviewPlayStatus.ONLINE -> onStatusClick(ixdaTra, statusNow)
                    // Not reserved asks for RESERVED and reserved asks for NOT_RESERVED. ONLINE
                    // passes itself through.
                    PvPreviewPlayStatus.NOT_RESERVED -> onStatusClick(ixdaTra, PvPreviewPlayStatus.RESERVED)
                    PvPreviewPlayStatus.RESERVED -> onStatusClick(ixdaTra, PvPreviewPlayStatus.NOT_RESERVED)
                }
            }
        )
    }
}

/**
 * Status button: the text alpha and optional icon come from the status, and a tap within 500 ms of
 * the last one is dropped by the debounce.
 */
@Composable
private fun PreviewPlayButton(status: PvPreviewPlayStatus, onClick: () -> Unit) {
    val textColor = Color.White.copy(alpha = status.textAlpha)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0x1FFFFFFF))
            .clickableWithDebounce(debounceInterval = 500L, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // When a status has no icon, the 4.dp spacer is skipped too, so the label stays
            // centred.
            status.iconRes?.let { iconRes ->
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
            }
            Text(
                text = when (status) {
                    // The label is chosen per status; a new enum value would fail to compile here
                    // until it gets a branch.
                    PvPreviewPlayStatus.ONLINE -> getStringFromRes(StringRes2.statusOnline)
                    PvPreviewPlayStatus.NOT_RESERVED -> getStringFromRes(StringRes2.statusNotReserved)
                    PvPreviewPlayStatus.RESERVED -> getStringFromRes(StringRes2.statusReserved)
                },
                color = textColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
            )
        }
    }
}
