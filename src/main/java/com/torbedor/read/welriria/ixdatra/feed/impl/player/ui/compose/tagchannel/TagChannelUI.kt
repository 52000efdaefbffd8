/*
 * Shows a tag channel with two pages, a hot list and a new list, each fed by a paging flow from
 * PvTagChannelViewModel. TagChannelScreen passes the tag to the view model, sends the pager's
 * current page back to it, and drives both the tab row and HorizontalPager from one pager state.
 * Each page's TagChannelList wraps its LazyPagingItems in pull-to-refresh, full-screen loading,
 * error and empty states, and an append footer. On every layout change it reports newly visible
 * items through the activity's ViewTrack, skipping keys already reported; that key set is cleared
 * when the page becomes current or the screen resumes. TagsRow trims each item's tags to the width
 * available.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel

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
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.business.resource.component.StateEmpty
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.business.resource.component.StateLoading
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.zenrario.ZenraRioLocalIxdaTra as ShortPlay
import org.json.JSONObject
import resource.ImageRes
import app.theme.AppTypography
import theme.DrawableRes
import app.theme.EvaFontFamilies
import theme.StringRes
import app.theme.ThemeColors
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.ui.EvaBackground
import app.ui.EvaPullToRefreshBox
import ui.clickableDefault

/**
 * White with alpha 0x8C (about 55% opacity), shared by the introduction text and the tag row.
 */
private val TagTextColor = Color(0x8CFFFFFF)

/**
 * Entry point for the channel: both paging flows are collected on every composition, so switching
 * pages never restarts either list's paging.
 */
@Composable
fun TagChannelScreen(
    contentTag: String,
    tagName: String,
    viewModel: PvTagChannelViewModel = viewModel(),
    onBack: () -> Unit = {}
) {
    val coroutineScope = rememberCoroutineScope()
    // Keyed on both strings, so the view model is updated again only when the tag identity
    // changes, not on every recomposition.
    LaunchedEffect(contentTag, tagName) {
        viewModel.updateTag(contentTag, tagName)
    }
    val hotItems = viewModel.hotPagingFlow.collectAsLazyPagingItems()
    val newItems = viewModel.newPagingFlow.collectAsLazyPagingItems()
    // The page count is fixed at 2, which is why the pager content below treats every page other
    // than 0 as the new list.
    val pagerState = rememberPagerState(initialPage = viewModel.getPageIndex()) { 2 }

    // snapshotFlow emits the initial page at once, then each change, so the view model always
    // knows which page is shown, including the restored one.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collectLatest {
            viewModel.onPageChanged(it)
        }
    }

    EvaBackground(color = ThemeColors.current().background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars),
            horizontalAlignment = Alignment.Start
        ) {
            val currentPage = pagerState.currentPage
            TagChannelTopBar(title = tagName, onBack = onBack)
            // Tabs jump with scrollToPage, without animation; the selected tab follows
            // pagerState.currentPage, so a swipe and a tap update it the same way.
            TagChannelTabs(selectedIndex = currentPage, onTabSelected = { index ->
                coroutineScope.launch {
                    pagerState.scrollToPage(index)
                }
            })

            // Resolved here rather than inside the pager lambda; the titles go into the tracking
            // payload as top2_tab.
            val hotTabTitle = stringResource(StringRes.tagChannelTabHot)
            val newTabTitle = stringResource(StringRes.tagChannelTabNew)
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { pageIndex ->
                if (pageIndex == 0) {
                    TagChannelList(
                        items = hotItems,
                        tabName = tagName,
                        tabType = contentTag,
                        top2Tab = hotTabTitle,
                        resetReports = pagerState.currentPage == pageIndex
                    )
                } else {
                    TagChannelList(
                        items = newItems,
                        tabName = tagName,
                        tabType = contentTag,
                        top2Tab = newTabTitle,
                        resetReports = pagerState.currentPage == pageIndex
                    )
                }
            }
        }
    }
}

/**
 * Fixed 44dp bar: back icon pinned to the start, title centred over the full width regardless of
 * the icon.
 */
@Composable
private fun TagChannelTopBar(title: String, onBack: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            painter = painterResource(DrawableRes.icBack),
            contentDescription = "Back",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 16.dp)
                .size(24.dp)
                .clickableDefault(onClick = onBack),
            tint = ThemeColors.current().textPrimary
        )
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            style = AppTypography.current().topBarTitle,
            color = ThemeColors.current().textPrimary
        )
    }
}

/**
 * The indexes 0 and 1 passed to onTabSelected must match the pager page order used in
 * TagChannelScreen.
 */
@Composable
private fun TagChannelTabs(selectedIndex: Int, onTabSelected: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        TabItem(
            text = stringResource(StringRes.tagChannelTabHot),
            isSelected = selectedIndex == 0,
            onClick = { onTabSelected(0) }
        )
        TabItem(
            text = stringResource(StringRes.tagChannelTabNew),
            isSelected = selectedIndex == 1,
            onClick = { onTabSelected(1) }
        )
    }
}

@Composable
private fun TabItem(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.clickableDefault(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both states are forced to the bold family; only size (title vs subtitle) and colour mark
        // the selection.
        val textStyle = if (isSelected) AppTypography.current().title else AppTypography.current().subtitle
        val bold = EvaFontFamilies.bold()
        Text(
            text = text,
            style = textStyle.copy(fontFamily = bold),
            color = if (isSelected) ThemeColors.current().textPrimary else ThemeColors.current().textSecondary
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The underline is always laid out and only made transparent when unselected, so both tabs
        // keep the same height and the row does not shift.
        Box(
            modifier = Modifier
                .width(24.dp)
                .height(2.dp)
                .background(
                    color = if (isSelected) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(1.dp)
                )
        )
    }
}

/**
 * One paged list with pull-to-refresh, state placeholders, a footer, and exposure reporting;
 * listState defaults to a remembered state per pager page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TagChannelList(
    items: LazyPagingItems<ShortPlay>,
    tabName: String,
    tabType: String,
    top2Tab: String,
    resetReports: Boolean,
    listState: LazyListState = rememberLazyListState()
) {
    val pullToRefreshState = rememberPullToRefreshState()
    rememberCoroutineScope()
    val context = LocalContext.current
    // Without a PvActivityBase host this is null, and the ?. call in showVisibleTagReports then
    // sends nothing while keys are still recorded.
    val reportViewTrack = remember(context) {
        (context as? PvActivityBase)?.getViewTrack()
    }
    // A plain set, not snapshot state: changing it never triggers recomposition; it only records
    // which id_index keys were already reported.
    val reportedTags = remember { mutableSetOf<String>() }
    LaunchedEffect(resetReports) {
        if (resetReports) {
            reportedTags.clear()
        }
    }
    // Clearing on resume lets items still on screen be reported again, but only when layoutInfo
    // next changes, because clearing does not itself emit.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        reportedTags.clear()
    }
    // Because resetReports is a key, the collector restarts when this page becomes current, and
    // snapshotFlow's first emission reports what is already visible without waiting for a scroll.
    LaunchedEffect(listState, resetReports, tabName, tabType, top2Tab) {
        snapshotFlow { listState.layoutInfo }
            .collectLatest {
                showVisibleTagReports(
                    resetReports = resetReports,
                    items = items,
                    reportedKeys = reportedTags,
                    viewTrack = reportViewTrack,
                    tabName = tabName,
                    tabType = tabType,
                    top2Tab = top2Tab,
                    layoutInfo = it
                )
            }
    }
    // The pull indicator shows only while data exists; a refresh with an empty list is shown by
    // TagChannelStateBox's StateLoading instead.
    val isRefreshing = items.itemCount > 0 && items.loadState.refresh is LoadState.Loading
    EvaPullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { items.refresh() },
        state = pullToRefreshState
    ) {
        TagChannelStateBox(
            state = items.loadState.refresh,
            isEmpty = items.itemCount == 0,
            onRetry = { items.refresh() }
        ) {
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Indexing items[index] tells Paging which position is being accessed, which is
                // what triggers further page loads; a null placeholder renders nothing.
                this.items(count = items.itemCount) { index ->
                    items[index]?.let { item ->
                        TagChannelItem(item = item, onClick = {})
                    }
                }

                // Exactly one footer row is added: a spinner while appending, or LoadingMoreFooter
                // for Error or NotLoading.
                if (items.loadState.append is LoadState.Loading) {
                    item {
                        LoadingMoreIndicator()
                    }
                } else if (
                    items.loadState.append is LoadState.Error ||
                    items.loadState.append is LoadState.NotLoading
                ) {
                    // isEnd is true only for NotLoading with endOfPaginationReached; an append
                    // error gives isEnd false, so the footer is clickable and calls retry.
                    val isEnd = items.loadState.append is LoadState.NotLoading &&
                            (items.loadState.append as LoadState.NotLoading).endOfPaginationReached
                    item {
                        LoadingMoreFooter(isEnd) {
                            if (!isEnd) items.retry()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reports each item that overlaps the viewport by at least one pixel, once per key, with its
 * 1-based list position.
 */
private fun showVisibleTagReports(
    resetReports: Boolean,
    items: LazyPagingItems<ShortPlay>,
    reportedKeys: MutableSet<String>,
    viewTrack: ViewTrack?,
    tabName: String,
    tabType: String,
    top2Tab: String,
    layoutInfo: LazyListLayoutInfo
) {
    // Lists on pages that are not current return here, so only the visible page sends events.
    if (!resetReports) return
    val visibleHeight = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
    // A zero height happens before the list has a measured viewport; nothing can be visible yet.
    if (visibleHeight <= 0) return
    layoutInfo.visibleItemsInfo.forEach { itemInfo ->
        val itemIndex = itemInfo.index
        // Layout can still hold indexes beyond a shrunk item count after a refresh, so those are
        // skipped.
        if (itemIndex >= items.itemCount) return@forEach
        // Reads the snapshot instead of items[index], so reporting does not count as an access
        // that triggers loads; unloaded placeholders are skipped.
        val item = items.itemSnapshotList.getOrNull(itemIndex) ?: return@forEach
        // The index is part of the key, so the same id at two positions is reported twice, and an
        // item that moves after a refresh is reported again.
        val reportedKey = item.ixdaTraId + "_" + itemIndex
        val itemTop = itemInfo.offset
        val itemBottom = itemInfo.offset + itemInfo.size
        // Overlap of item and viewport; e.g. viewport 0..1000, offset 950, size 140 gives
        // min(1090,1000) - max(950,0) = 50, so it is reported, while offset 1000 gives 0 and is
        // not.
        val visible = minOf(itemBottom, layoutInfo.viewportEndOffset) - maxOf(itemTop, layoutInfo.viewportStartOffset)
        if (visible.coerceAtLeast(0) > 0 && !reportedKeys.contains(reportedKey)) {
            // The key is added before sending, so a later layout emission cannot report the same
            // key twice even if viewTrack is null.
            reportedKeys.add(reportedKey)
            // A missing progress episode gives 0, raised to 1; an order of 0 or less is also sent
            // as 1.
            val episodeNumber = (item.readProgressEpisode?.getEpisodeOrder() ?: 0).coerceAtLeast(1)
            viewTrack?.trackWithFlags(
                "get_tags_content",
                JSONObject().apply {
                    putIfAbsent("position", "\u77ed\u5267")
                    putIfAbsent("duanju_id", item.ixdaTraId)
                    putIfAbsent("duanju_name", item.ixdaTraName)
                    // An empty string is sent when there is no progress episode, so the field is
                    // always present.
                    putIfAbsent("juji_id", item.readProgressEpisode?.getEpisodeId() ?: "")
                    putIfAbsent("juji_name", episodeNumber.toString())
                    putIfAbsent("top_tab", tabName)
                    putIfAbsent("top_tab_type", tabType)
                    putIfAbsent("top2_tab", top2Tab)
                    // Converts the 0-based lazy index to a 1-based position: index 0 is sent as
                    // "1".
                    putIfAbsent("position_number", (itemIndex + 1).toString())
                }
            )
        }
    }
}

/**
 * The click uses a remembered interaction source with no indication, so taps show no ripple.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun TagChannelItem(item: ShortPlay, onClick: () -> Unit) {
    val contentInteractionSource = remember { MutableInteractionSource() }
    val medium = EvaFontFamilies.medium()
    val normal = EvaFontFamilies.normal()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = contentInteractionSource,
                indication = null,
                onClick = onClick
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .size(width = 105.dp, height = 140.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The same placeholder covers both loading and failure, so a bad URL still fills the
            // 105x140 frame.
            GlideImage(
                model = item.preferredCoverUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = placeholder(ImageRes.coverPlaceholder),
                failure = placeholder(ImageRes.coverPlaceholder)
            )
            // Play-count badge drawn over the cover's bottom-end corner.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(ImageRes.icPlayCount),
                    contentDescription = null,
                    modifier = Modifier.size(10.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(2.dp))
                Text(
                    text = item.viewCountText,
                    color = Color.White,
                    style = AppTypography.current().caption.copy(fontFamily = normal)
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the text column all width left after the cover and spacer, which is the
        // maxWidth TagsRow receives.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.ixdaTraName.orEmpty(),
                style = AppTypography.current().title.copy(fontFamily = medium, lineHeight = 22.sp),
                color = ThemeColors.current().textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // The introduction row is omitted entirely when null or empty, so the tags move up
            // under the title.
            if (!item.introduction.isNullOrEmpty()) {
                Text(
                    text = item.introduction.orEmpty(),
                    style = AppTypography.current().body.copy(fontFamily = normal),
                    color = TagTextColor,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Keeps at most three non-empty tagLocal values in order; TagsRow may show fewer if
            // they do not fit.
            val tags = item.contentTag
                ?.mapNotNull { tag -> tag.tagLocal?.takeIf { it.isNotEmpty() } }
                ?.take(3)
                .orEmpty()
            if (tags.isNotEmpty()) {
                TagsRow(tags = tags, textColor = TagTextColor)
            }
        }
    }
}

/**
 * Shows a full-screen state only when the list is empty; with any items, content is shown whatever
 * the refresh state, so errors during refresh keep the old list.
 */
@Composable
private fun TagChannelStateBox(
    state: LoadState,
    isEmpty: Boolean = false,
    onRetry: () -> Unit = {},
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        when (state) {
            is LoadState.Loading -> {
                if (isEmpty) {
                    StateLoading()
                } else {
                    content()
                }
            }
            is LoadState.Error -> {
                if (isEmpty) {
                    StateError(onClick = onRetry)
                } else {
                    content()
                }
            }
            is LoadState.NotLoading -> {
                if (isEmpty) {
                    // The empty state's click also calls onRetry, which refreshes the list.
                    StateEmpty(onClick = onRetry)
                } else {
                    content()
                }
            }
        }
    }
}

/**
 * Shows only whole tags that fit on one line, joined with " | ", instead of letting the last one
 * be cut mid-word.
 */
@Composable
private fun TagsRow(tags: List<String>, textColor: Color) {
    val density = LocalDensity.current
    val minGap = with(density) { 8.dp.roundToPx() }
    val normal = EvaFontFamilies.normal()

    // 使用 SubcomposeLayout 进行动态布局测量
    SubcomposeLayout { constraints ->
        val maxWidth = constraints.maxWidth

        // 存储测量后的 Placeable
        val placeables = mutableListOf<Placeable?>()

        // 1. 测量所有标签
        tags.forEachIndexed { index, tag ->
            val tagPlaceable = subcompose("tag_$index") {
                // Measured with unbounded constraints to get each tag's natural single-line width
                // for the fitting pass.
                Text(
                    text = tag,
                    style = AppTypography.current().caption.copy(fontFamily = normal),
                    color = textColor
                )
            }.firstOrNull()?.measure(Constraints())
            placeables.add(tagPlaceable)
        }

        // 2. 测量分隔符
        val separatorPlaceable = subcompose("separator") {
            Text(
                text = " | ",
                style = AppTypography.current().caption.copy(fontFamily = normal),
                color = textColor
            )
        }.firstOrNull()?.measure(Constraints())

        // The separator is measured once, since each tag after the first costs this width plus its
        // own.
        val separatorWidth = separatorPlaceable?.width ?: 0

        // 3. 动态计算能显示多少个标签
        var currentWidth = 0
        var visibleCount = 0

        // Greedy fit: with maxWidth 200, tags 80, 70, 60 and separator 10, totals are 80, then
        // 160, then 230 which exceeds 200, so visibleCount is 2.
        for (i in placeables.indices) {
            val tagWidth = placeables[i]?.width ?: 0
            val tagTotalWidth = if (visibleCount == 0) tagWidth else separatorWidth + tagWidth

            if (currentWidth + tagTotalWidth <= maxWidth) {
                currentWidth += tagTotalWidth
                visibleCount++
            } else {
                // Stops at the first tag that does not fit; later, shorter tags are not tried, so
                // order is kept.
                break
            }
        }

        // 4. 计算最终显示的文本
        val displayText = tags.take(visibleCount).joinToString(" | ")

        // 5. 测量最终文本
        val finalText = if (visibleCount > 0) {
            // The joined text is measured again under maxWidth with one line and ellipsis, which
            // caps any width difference from measuring the pieces separately.
            subcompose("display_text") {
                Text(
                    text = displayText,
                    style = AppTypography.current().caption.copy(fontFamily = normal),
                    color = textColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }.firstOrNull()?.measure(Constraints(maxWidth = maxWidth))
        } else null

        // When even the first tag is too wide, visibleCount is 0 and the row takes zero height.
        layout(
            width = maxWidth,
            height = finalText?.height ?: 0
        ) {
            // 将标签放置在左上角
            finalText?.placeRelative(0, 0)
        }
    }
}

/**
 * With isEnd false the text is empty but the box stays clickable and calls onRetry; with isEnd
 * true it shows the end message and ignores clicks.
 */
@Composable
private fun LoadingMoreFooter(isEnd: Boolean = false, onRetry: () -> Unit = {}) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isEnd, onClick = onRetry),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (isEnd) stringResource(StringRes.loadMoreFooter) else "",
            style = AppTypography.current().body,
            color = ThemeColors.current().textSecondary
        )
    }
}

@Composable
private fun LoadingMoreIndicator() {
    // One turn per 1000ms with linear easing, restarting at 0, gives a steady spin while an append
    // loads.
    val infiniteTransition = rememberInfiniteTransition(label = "refresh_rotation")
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(DrawableRes.icRefresh),
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .graphicsLayer { alpha = 1f }
                .rotate(rotation),
            tint = Color.Unspecified
        )
    }
}
