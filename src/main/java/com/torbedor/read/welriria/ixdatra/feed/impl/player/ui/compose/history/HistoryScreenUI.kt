/*
 * Renders a paged viewing-history screen in Compose, with a loading, empty or error state, a lazy
 * list of history rows, and a footer for appending more pages. HistoryScreenContent collects the
 * view model's paging flow and passes the refresh state to HistoryStateBox, which shows
 * HistoryList only when there are items or when the list is already non-empty. HistoryList draws
 * each CollectItem through HistoryItem and retries failed appends, while the screen reports rows
 * that become at least half visible. The shared LazyListState and a refreshPending flag connect
 * resume-time refreshes to a scroll back to the top.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history

import android.content.Context

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.business.resource.component.StateEmpty
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.business.resource.component.StateLoading
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHistoryViewModel

import app.AppLaunchInfo
import icons.IconRes
import app.service.PlayerProvider
import app.request.CollectItem
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.StringResources
import app.theme.AppTypography2
import theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.EvaBackground
import app.ui.clickableWithDebounce
import app.ui.EvaImageCover as imageCover

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * 历史列表项。
 *
 * 职责：
 * - 展示封面、剧名、进度、最近观看时间
 * - 编辑模式显示多选框
 * - 非编辑模式显示尾部按钮
 *
 * @param itemData 历史记录实体（CollectItem）。
 * @param isEditMode 是否处于编辑模式。
 * @param isSelected 是否已选择该条记录（仅编辑模式）。
 * @param isFavorite 是否已收藏（仅非编辑模式）。
 * @param onClick 点击回调。
 * @param onRemove 尾部按钮点击回调。
 */
@Composable
private fun HistoryItem(
    itemData: CollectItem,
    isEditMode: Boolean,
    isSelected: Boolean,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onRemove: () -> Unit
) {

    val context = LocalContext.current
    // A CollectItem with no series composes nothing, so the row takes no space in the list.
    val series = itemData.series ?: return
    // The player provider may be absent; in that case the cached order below falls back to 0.
    val provider = PlayerProvider.getPlayer()

    // 优先读取播放器进度缓存的 order，无缓存时为 0。
    val display =
        provider?.getPlayingOrder(series.seriesId) ?: 0
    // A cached order of 0 means no playing position is cached, so the persisted progressOrder is
    // shown as the current episode instead.
    val currentEp =
        if (display == 0) series.progressOrder else display

    // 无播放器缓存时，按持久化进度推导：未播完的集不计入百分比。
    val progressOrderForPercent =
        if (display != 0) {
            // The cached order counts in full. Without a cache, an unfinished episode is not
            // counted: progressOrder 5 with played false gives 4, with played true gives 5, and
            // progressOrder 0 gives -1, which is clamped to 0 and produces an empty percentage.
            display
        } else {
            (series.progressOrder - if (itemData.played) 0 else 1).coerceAtLeast(0)
        }

    // 根据当前进度以及总集数生成百分比文本
    val percentStr =
        formatReadProgress(
            progressOrderForPercent,
            series.targetEpisodeCount.toLong()
        )


    // A remembered interaction source with a null indication makes the whole row clickable without
    // a ripple.
    val itemInteractionSource = remember { MutableInteractionSource() }

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = itemInteractionSource,
                    indication = null,
                    onClick = onClick
                ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 编辑模式：头部多选框
        if (isEditMode) {
            // The checkbox is only an indicator and has no click handler of its own; a tap on it
            // reaches the row's onClick.
            val resId = if (isSelected) IconRes.icCheckboxSelected else IconRes.icCheckboxUnselected
            Icon(
                painter = painterResource(id = resId),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
            // The 12.dp gap exists only in edit mode, so the cover shifts right when the checkbox
            // appears.
            Spacer(modifier = Modifier.width(12.dp))
        }

        // 左侧剧集封面
        Box(
            modifier =
                Modifier
                    .width(72.dp)
                    .height(96.dp)
                    .clip(RoundedCornerShape(4.dp))
        ) {
            // The cover fills the 72x96 box clipped to 4.dp corners, and the gradient overlay is
            // drawn on top of it.
            imageCover(
                imageUrl = series.cover
            )
            // 封面底部渐变遮罩上显示观看进度百分比
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            brush =
                                Brush.verticalGradient(
                                    colors =
                                        listOf(
                                            Color.Transparent,
                                            Color.Black.copy(alpha = 0.6f)
                                        )
                                )
                        ).padding(4.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // percentStr may be empty, which leaves only the gradient strip visible.
                Text(
                    text = percentStr,
                    color = Color.White,
                    fontSize = 10.sp,
                    textAlign = TextAlign.End
                )
            }
        }

        // This gap separates the cover from the text column. The column's weight(1f) takes the
        // remaining width, so the trailing icon keeps its size.
        Spacer(modifier = Modifier.width(12.dp))

        // 中部信息（名称 / 当前集数/总集数 / 相对观看时间）
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null series name shows as blank, and long names are cut with an ellipsis after two
            // lines.
            Text(
                text = series.seriesName ?: "",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            Spacer(modifier = Modifier.height(12.dp))

            // The localized template receives currentEp and then the total episode count, so its
            // placeholders must match an Int and the count type in that order.
            Text(
                text =
                    String.format(
                        LocalizedStrings.getString2(StringRes2.historyEpisodeProgress),
                        currentEp,
                        series.targetEpisodeCount
                    ),
                color = ThemeColors.current().textPrimary,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(4.dp))

            // viewTime is treated as epoch milliseconds and compared against the current clock.
            Text(
                text = formatRelativeTime(itemData.viewTime),
                color = ThemeColors.current().textPrimary,
                fontSize = 12.sp
            )
        }

        // 非编辑模式：尾部收藏按钮
        if (!isEditMode) {
            // isFavorite chooses the filled or empty heart. The debounced click calls onRemove,
            // which the list routes to the screen's onItemRemove.
            val heartRes = if (isFavorite) IconRes.icFavoriteSelected else IconRes.icFavoriteUnselected
            Icon(
                painter = painterResource(id = heartRes),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(start = 16.dp)
                        .size(24.dp)
                        .clickableWithDebounce { onRemove() },
                tint = Color.Unspecified
            )
        }
    }
}

/**
 * 状态盒子：列表为空时按刷新状态渲染空态/加载/错误，否则渲染列表内容。
 *
 * @param state 刷新状态。
 * @param isEmpty 是否为空。
 * @param historyListState 错误态的顶部距离。
 * @param onRetry 空态/错误态按钮回调。
 * @param content 列表内容 Lambda。
 */
@Composable
fun HistoryStateBox(
    state: LoadState,
    isEmpty: Boolean = false,
    historyListState: Dp = 0.dp,
    onRetry: () -> Unit = {},
    content: @Composable BoxScope.() -> Unit
) {
    // The Box fills the screen so the state components and the list share the same top-start
    // anchor.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // This flag is set only when items exist, so a non-empty list is shown during Loading and
        // Error too, and stale rows stay on screen while a refresh runs or fails.
        var renderList = false
        when (state) {
            is LoadState.NotLoading -> {
                if (isEmpty) {
                    // An empty result after a finished load shows the empty view, and its button
                    // calls onRetry.
                    StateEmpty(
                        message = LocalizedStrings.getString2(StringRes2.historyEmptyTip),
                        title = LocalizedStrings.getString2(StringRes2.historyEmptyButton),
                        onClick = onRetry
                    )
                } else {
                    renderList = true
                }
            }

            is LoadState.Loading -> {
                if (isEmpty) {
                    // A spinner appears only while nothing is loaded yet.
                    StateLoading()
                } else {
                    renderList = true
                }
            }

            is LoadState.Error -> {
                if (isEmpty) {
                    // The error view with its retry button replaces the list only when there are
                    // no items.
                    StateError(
                        onClick = onRetry
                    )
                } else {
                    renderList = true
                }
            }
        }

        // The content lambda runs inside this Box, so it gets BoxScope for alignment.
        if (renderList) {
            content()
        }
    }
}

/**
 * 列表底部提示，`canLoadMore=true` 时可点击。
 */
@Composable
private fun LoadingMoreFooter(
    canLoadMore: Boolean,
    onClick: () -> Unit = {}
) {
    // The footer is clickable only when canLoadMore is true. Otherwise it shows the no-more text
    // and ignores taps.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(enabled = canLoadMore) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text =
                if (canLoadMore) {
                    LocalizedStrings.getString2(StringRes2.loadMoreRetry)
                } else {
                    // The no-more text comes from StringResources, while the retry text comes from
                    // LocalizedStrings.
                    StringResources.getStringFromRes(StringRes2.loadMoreNoMore)
                },
            color = ThemeColors.current().textPrimary,
            style = AppTypography2.current().caption
        )
    }
}

/**
 * 列表尾部“加载更多”指示器（旋转圈）。
 */
@Composable
private fun LoadingMoreIndicator() {
    // The infinite transition runs only while this composable is in the list, that is, only while
    // append is Loading.
    val infiniteTransition = rememberInfiniteTransition(label = "refresh_rotation")
    val rotation by
    infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(1000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
        label = "rotation"
    )

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The icon turns one full circle each 1000 ms at a constant speed and restarts at 0
        // degrees.
        Icon(
            painter = painterResource(id = DrawableRes2.icLoadingRotate),
            contentDescription = null,
            modifier = Modifier.size(16.dp).graphicsLayer { alpha = alpha }.rotate(rotation),
            tint = Color.Unspecified
        )
    }
}

/**
 * 计算观看进度百分比字符串（至少 1%）。
 *
 * @param currentOrder 当前播放到的集数
 * @param targetCount 剧集总集数
 * @return 百分比（如 "15%"），无效输入时为空字符串
 */
private fun formatReadProgress(
    currentOrder: Int,
    targetCount: Long?
): String {
    // A null total counts as 0, which falls into the empty-string branch.
    val total = targetCount ?: 0L
    // Both values must be positive; zero or negative input returns an empty string.
    return if (total > 0 && currentOrder > 0) {
        // The percentage is truncated and then raised to at least 1, for example 3 of 20 gives
        // 15%, and 1 of 200 gives 0.5, truncated to 0 and shown as 1%.
        val pct = (currentOrder.toFloat() / total * 100).toInt()
        "${pct.coerceAtLeast(1)}%"
    } else {
        ""
    }
}

/**
 * 格式化相对观看时间。
 */
private fun formatRelativeTime(timestamp: Long): String {
    // The result depends on the wall clock at composition time and is not recomputed until the row
    // recomposes.
    val now = System.currentTimeMillis()
    // A timestamp in the future gives a negative diff, which matches the first branch.
    val diff = now - timestamp

    return when {
        // The thresholds are inclusive and checked in increasing order: 1,800,000 ms is half an
        // hour, then 2 hours, 1 day and 2 days. Each product fits in an Int.
        diff <= 30 * 60 * 1000 -> {
            LocalizedStrings.getString2(StringRes2.timeWithinHalfHour)
        }

        diff <= 2 * 60 * 60 * 1000 -> {
            LocalizedStrings.getString2(StringRes2.timeWithinTwoHours)
        }

        diff <= 24 * 60 * 60 * 1000 -> {
            LocalizedStrings.getString2(StringRes2.timeWithinOneDay)
        }

        diff <= 2 * 24 * 60 * 60 * 1000 -> {
            LocalizedStrings.getString2(StringRes2.timeWithinTwoDays)
        }

        else -> {
            // Anything older than two days shows an absolute date.
            val appLocale =
                LanguageHelper.getAppLocale(
                    AppLaunchInfo.getContext()
                )
            // The app's chosen language picks the pattern: English gets month first, every other
            // language gets year first.
            val isEn = appLocale.language == Locale.ENGLISH.language
            val pattern = if (isEn) "MM/dd/yyyy HH:mm" else "yyyy/MM/dd HH:mm"
            // The pattern follows the app locale, but the formatter uses the device default
            // locale.
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
        }
    }
}

/**
 * Shows the paged rows plus an append footer, and keeps append retries from repeating while the
 * user stays at the bottom.
 */
@Composable
private fun HistoryList(
    historyListPagingItems: LazyPagingItems<CollectItem>,
    viewModel: PvHistoryViewModel,
    listState: LazyListState = rememberLazyListState(),
    onItemClick: (CollectItem) -> Unit = {},
    onItemLongClick: (CollectItem) -> Unit = {}
) {

    // 底部自动重试的防重复标记，用户再次滚动后复位
    var isLoadingAppendData by remember { mutableStateOf(false) }

    // The first collector clears the retry guard when the user scrolls and the first visible index
    // or offset actually changes. This allows one more automatic retry after real movement.
    LaunchedEffect(listState) {
        var lastFirstVisibleItemIndex = listState.firstVisibleItemIndex
        var lastFirstVisibleItemOffset = listState.firstVisibleItemScrollOffset
        // The Triple includes isScrollInProgress, so the collector also runs when a scroll starts
        // or stops without moving.
        snapshotFlow {
            Triple(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset, listState.isScrollInProgress)
        }.collect { (index, offset, isScrolling) ->
            if (isScrolling &&
                historyListPagingItems.itemCount > 0 &&
                (index != lastFirstVisibleItemIndex || offset != lastFirstVisibleItemOffset)
            ) {
                isLoadingAppendData = false
            }
            lastFirstVisibleItemIndex = index
            lastFirstVisibleItemOffset = offset
        }
    }
    // The second collector checks whether the last visible index has reached the last item,
    // including any footer. For example, 10 rows plus error_footer gives 11 items, and index 10
    // counts as the end.
    LaunchedEffect(listState) {
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val shouldCheckAppend =
                layoutInfo.visibleItemsInfo.lastOrNull()?.index?.let { it >= layoutInfo.totalItemsCount - 1 } == true
            shouldCheckAppend to historyListPagingItems.loadState.append
        }.collect { (isAtEnd, appendState) ->
            if (isAtEnd && appendState is LoadState.Error && !isLoadingAppendData) {
                isLoadingAppendData = true
                historyListPagingItems.retry()
            }
        }
    }

    // The footer items below are part of the same LazyColumn, so they count toward totalItemsCount
    // in the check above.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding =
            PaddingValues(
                start = 16.dp,
                end = 16.dp,
                top = 12.dp,
                bottom = 16.dp
            ),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 列表数据项
        items(
            count = historyListPagingItems.itemCount,
            key = { index ->
                val item = historyListPagingItems.itemSnapshotList[index]
                item?.series?.seriesId ?: index
            }
        ) { index ->
            val model = historyListPagingItems[index]
            // A null placeholder renders nothing for its slot.
            if (model != null) {
                // Edit mode, selection and favorite state all come from the view model on each
                // composition. A value in collectedStates takes priority over the series' own
                // collect status.
                val seriesId = model.series?.seriesId
                HistoryItem(
                    itemData = model,
                    isEditMode = viewModel.getEditMode(),
                    isSelected = viewModel.getSelectedIds().contains(seriesId),
                    isFavorite = viewModel.collectedStates[seriesId] ?: (model.series?.collectStatus?.isStatus == true),
                    onClick = { onItemClick(model) },
                    onRemove = { onItemLongClick(model) }
                )
            }
        }

        // 底部加载更多或错误重试（编辑模式隐藏）
        if (!viewModel.getEditMode()) {
            // This runs on every composition of the list body while edit mode is off.
            PvLOG.logDebug(
                "HistoryScreen",
                "【历史记录】 HistoryList: loadState append: ${historyListPagingItems.loadState.append}"
            )
            // Only one footer item exists at a time, and each has a fixed string key. NotLoading
            // adds no footer.
            when (historyListPagingItems.loadState.append) {
                is LoadState.Loading -> {
                    item(key = "loading_indicator") {
                        LoadingMoreIndicator()
                    }
                }

                is LoadState.Error -> {
                    item(key = "error_footer") {
                        LoadingMoreFooter(canLoadMore = true) {
                            historyListPagingItems.retry()
                        }
                    }
                }

                is LoadState.NotLoading -> Unit
            }
        }
    }
}

/**
 * Reports each row once when at least half of it lies inside the viewport, then records its key in
 * reportedItemIds.
 */
private fun reportVisibleItems(
    reportedItemIds: MutableSet<String>,
    viewModel: PvHistoryViewModel,
    historyListPagingItems: LazyPagingItems<CollectItem>,
    onItemVisible: (CollectItem) -> Unit,
    layoutInfo: LazyListLayoutInfo
) {
    // A size of zero or less means the viewport has no height yet, so nothing is measured.
    val viewportSize = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
    if (viewportSize <= 0) {
        return
    }
    // Only string keys are checked. A row keyed by its integer index fallback is skipped.
    layoutInfo.visibleItemsInfo.forEach { itemInfo ->
        val itemId = itemInfo.key as? String ?: return@forEach
        val itemStart = itemInfo.offset
        val itemEnd = itemInfo.offset + itemInfo.size
        val visibleStart = maxOf(itemStart, layoutInfo.viewportStartOffset)
        val visibleEnd = minOf(itemEnd, layoutInfo.viewportEndOffset)
        val visibleSize = (visibleEnd - visibleStart).coerceAtLeast(0)
        // For example, a 100px row at offset -60 with the viewport starting at 0 shows 40px,
        // giving 0.4, and is not reported. At offset -40 it shows 60px, giving 0.6, and is
        // reported.
        val visibleRatio = if (itemInfo.size > 0) visibleSize.toFloat() / itemInfo.size else 0f
        // Rows are neither reported nor recorded in edit mode, so they can be reported after edit
        // mode ends.
        if (visibleRatio >= 0.5f && !reportedItemIds.contains(itemId) && !viewModel.getEditMode()) {
            // The key is recorded before the lookup. Footer keys such as error_footer pass the
            // string cast but match no series, so they are recorded without a callback.
            reportedItemIds.add(itemId)
            val item =
                historyListPagingItems.itemSnapshotList.firstOrNull { it?.series?.seriesId == itemId }
            item?.let(onItemVisible)
        }
    }
}

/**
 * This runs only from the empty and error views, since HistoryStateBox renders those only when the
 * list has no items.
 */
private fun retryHistory(
    historyListPagingItems: LazyPagingItems<CollectItem>,
    context: Context,
    viewModel: PvHistoryViewModel
) {
    // A finished load with no items counts as a true empty history, so the button leads to the
    // main tab instead of reloading.
    if (historyListPagingItems.loadState.refresh is LoadState.NotLoading) {
        PvIMainTabProvider.getProvider()?.jumpToMainTab(
            context,
            PvIMainTabProvider.PvTab.Main.index
        )
    } else {
        // Otherwise, which is the error case, selection and cached favorite states are cleared
        // first so they cannot refer to rows from before the reload.
        viewModel.resetSelectedIdsFlow()
        viewModel.clearCollectedStates()
        historyListPagingItems.refresh()
    }
}

/**
 * Hosts the history screen, ties paging, scrolling, visibility reporting and lifecycle refreshes
 * together, and forwards row actions to the caller.
 */
@Composable
fun HistoryScreenContent(
    viewModel: PvHistoryViewModel = viewModel(),
    onListStateChange: (Boolean) -> Unit = {},
    onSelectionChange: (Boolean) -> Unit = {},
    onItemClick: (CollectItem) -> Unit = {},
    onItemLongClick: (CollectItem) -> Unit = {},
    onItemRemove: (CollectItem) -> Unit = {},
    isComposePlayerAttached: Boolean = false,
    onDetachComposePlayer: (() -> Unit)? = null
) {
    // The context is captured for retryHistory, which needs it to switch tabs.
    val context = LocalContext.current
    val historyListPagingItems = viewModel.historyPagingFlow.collectAsLazyPagingItems()
    val coroutineScope = rememberCoroutineScope()
    var isFirstLoad by remember { mutableStateOf(true) }
    val listState = rememberLazyListState()
    // This set is remembered across recompositions and cleared on each non-first resume, so rows
    // can be reported once again per visit.
    val reportedItemIds = remember { linkedSetOf<String>() }
    // 数据刷新后需要回到列表顶部
    var refreshPending by remember { mutableStateOf(false) }

    // The effect restarts on each new snapshot list. It pushes the items to the view model and
    // then scrolls to the top if a refresh asked for it.
    LaunchedEffect(historyListPagingItems.itemSnapshotList) {
        viewModel.updateItems(historyListPagingItems.itemSnapshotList)
        if (refreshPending) {
            // The flag is reset before the scroll, so later snapshots from the same refresh do not
            // scroll again.
            refreshPending = false
            coroutineScope.launch {
                listState.scrollToItem(0)
            }
        }
    }
    // Three collectors share the list state. One forwards scroll activity, one forwards visibility
    // reports after each layout change, and one marks refreshes outside edit mode as needing a
    // scroll to the top.
    LaunchedEffect(listState) {
        launch {
            snapshotFlow { listState.isScrollInProgress }.collect { onListStateChange(it) }
        }
        launch {
            snapshotFlow { listState.layoutInfo }.collect { layoutInfo ->
                reportVisibleItems(reportedItemIds, viewModel, historyListPagingItems, onItemClick, layoutInfo)
            }
        }
        launch {
            snapshotFlow { historyListPagingItems.loadState.refresh }.collect { refreshState ->
                if (refreshState is LoadState.Loading && !viewModel.getEditMode()) {
                    refreshPending = true
                }
            }
        }
    }
    // The first resume only clears isFirstLoad, because the paging flow already loads the data on
    // first collection.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        PvLOG.logDebug(
            "HistoryScreen",
            "HistoryScreenContent: onResume:isFirstLoad:$isFirstLoad "
        )
        // Later resumes refresh the list outside edit mode. They request a scroll to the top only
        // if the list was scrolled past the first item.
        if (!isFirstLoad) {
            coroutineScope.launch {
                if (viewModel.getEditMode()) return@launch
                reportedItemIds.clear()
                refreshPending = listState.firstVisibleItemIndex > 0
                historyListPagingItems.refresh()
            }
        }
        isFirstLoad = false
    }

    // Back presses are taken only while the embedded player is attached, and they detach it.
    BackHandler(enabled = isComposePlayerAttached) {
        onDetachComposePlayer?.invoke()
    }

    EvaBackground(color = ThemeColors.current().background) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Any item in the paging snapshot, including a placeholder, counts as non-empty.
            val isEmpty = historyListPagingItems.itemCount == 0
            // This callback runs during every composition, not only when emptiness changes.
            onSelectionChange(!isEmpty)

            // The refresh state drives this box, while the append state is handled by
            // HistoryList's footer.
            HistoryStateBox(
                state = historyListPagingItems.loadState.refresh,
                isEmpty = isEmpty,
                onRetry = {
                    retryHistory(historyListPagingItems, context, viewModel)
                }
            ) {
                // Row taps go to the screen's onItemLongClick, and the heart icon goes to
                // onItemRemove.
                HistoryList(
                    historyListPagingItems = historyListPagingItems,
                    viewModel = viewModel,
                    listState = listState,
                    onItemClick = onItemLongClick,
                    onItemLongClick = onItemRemove
                )
            }
        }
    }
}
