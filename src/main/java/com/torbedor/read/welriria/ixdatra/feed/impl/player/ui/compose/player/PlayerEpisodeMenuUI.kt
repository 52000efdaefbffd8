/*
 * Draws the player's episode selection sheet: a scrim, plus a bottom sheet that slides in while
 * the view model reports the dialog visible. The sheet holds a header for the current series and a
 * View-based ViewPager2 and TabLayout listing episodes in pages of 30. Episode data flows from
 * vm.episodeOrderMap through EpisodeCollector into the adapter. A tapped episode passes an unlock
 * check and then goes to selectEpisodeJob, which scrolls the player pager. The adapter, binding
 * and tab labels are remembered per seriesId, so switching series rebuilds them.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal as LocalPip
import app.episode.ui.EpisodeListAdapter as EpisodePageBinder
import common.R as CommonR
import app.ui.binding.PlayerTabsBinding
import app.density.ViewUtils as DensityUtils
import app.libbase.isResumed as isOwnerResumed
import report.ErrorReporter
import app.flowstate.SelectionPageTracker
import app.unlock.stat.LocalizedStrings
import theme.R
import app.theme.themeColors
import theme.themeDimens
import theme.themeTypography
import analytics.PvLordeRexCrossUnlock as CrossEpisodeUnlockTrace
import app.track.viewTrack
import app.track.firstPageTrack
import app.track.trackWithFlags
import app.ScreenUtil
import app.ToastUtil
import app.ui.EvaImageCover as CoverImage
import ui.noRippleClickable as clickableNoIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Horizontal inset shared by the header row.
 */
private val horizontalPadding = 20.dp

/**
 * One formatter instance serves all the label helpers below.
 */
private val bidiFormatter = BidiFormatter.getInstance()

/**
 * Shows the scrim and the sliding menu, and sends page tracking when the dialog opens or closes
 * while the owner is resumed.
 */
@Composable
fun BoxScope.EpisodeMenuDialog(
    viewModel: PvLordeRexPlayerViewModel,
    playerPagerState: PagerState,
) {
    val pipState = LocalPip.current
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered so the same tracker is passed to every report and dismiss call for this
    // composition.
    val selectorTrack = remember { SelectionPageTracker(view) }
    // Follows isDialogVisible but lags by 200 ms on close, which keeps the sheet composed long
    // enough to run its exit animation.
    var show by remember { mutableStateOf(false) }
    // Returning to the foreground with the menu open reports the selection page again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (viewModel.isDialogVisible()) {
            viewModel.reportPageResume(selectorTrack)
        }
    }
    // Re-runs each time isDialogVisible changes. Tracking is sent only while the owner is resumed,
    // but show is updated either way.
    LaunchedEffect(viewModel.isDialogVisible()) {
        if (lifecycleOwner.isOwnerResumed()) {
            if (viewModel.isDialogVisible()) {
                //关显控
                viewModel.hideController()
                viewModel.reportPageResume(selectorTrack)
            } else {
                //补打页面
                view.viewTrack?.firstPageTrack()?.trackWithFlags("__event_page_on_resume", null)
                //补打卡片
                (viewModel.currentItem as? app.unlock.LordeRexEpisodeVodUI)
                    ?.let { bridge ->
                        viewModel.reportShowVodItem(view, bridge) {
                            // Predicate handed to reportShowVodItem: true while resumed or while
                            // in PiP mode.
                            lifecycleOwner.isOwnerResumed() || pipState.isInPipMode
                        }
                    }
            }
        }
        //弹窗被关闭时延时
        if (!viewModel.isDialogVisible()) delay(200)
        //更新
        show = viewModel.isDialogVisible()
    }
    // The scrim has no animation, so on close it stays for the 200 ms lag and then disappears at
    // once.
    if (viewModel.isDialogVisible() || show) {
        Box(
            Modifier
                .fillMaxSize()
                .background(themeColors().scrim)
                .clickableNoIndicator { dismissMenuOnScrim(viewModel, selectorTrack) })
    }

    // Visible while the dialog flag or the lagging show flag is true. On close, the 400 ms
    // slide-out starts only after show turns false.
    AnimatedVisibility(
        viewModel.isDialogVisible() || show,
        modifier = Modifier
            .wrapContentHeight()
            .align(Alignment.BottomCenter),
        enter = slideInVertically(tween(400)) { it },
        exit = slideOutVertically(tween(400)) { it }) {
        EpisodeMenu(viewModel, playerPagerState, selectorTrack)
    }
}

/**
 * Lays out the header (cover, name, tags, total count, close icon) above the episode pager, and
 * handles back presses while composed.
 */
@Composable
private fun EpisodeMenu(
    viewModel: PvLordeRexPlayerViewModel,
    playerPagerState: PagerState,
    selectorTrack: SelectionPageTracker,
) {
    // With no current series nothing is drawn, and setPipVisible(false) is called instead.
    val selectedSeries = viewModel.currentSeries ?: run {
        viewModel.setPipVisible(false)
        return
    }
    // Recomputed only when the series id or tags change. It is null when the joined tags are
    // blank, and then the tag line is left out.
    val tagText = remember(selectedSeries.seriesId, selectedSeries.tags) {
        selectedSeries.tags.map { it.value }.joinTagLabels()
    }
    val totalEpisodeText = remember(selectedSeries.seriesId, selectedSeries.targetEpisodeCount) {
        buildTotalLabel(selectedSeries.targetEpisodeCount)
    }
    // Active only while EpisodeMenu is composed, that is, while the sheet is shown.
    BackHandler { dismissMenuOnBack(viewModel, selectorTrack) }
    // The empty click handler absorbs taps on the sheet, so they do not fall through to the scrim
    // behind it and dismiss the menu.
    Column(
        modifier = Modifier
            .windowInsetsPadding(NavigationBarDefaults.windowInsets)
            .background(themeColors().menuBackground, RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            .clickableNoIndicator { }
            .padding(top = 20.dp, bottom = 12.dp),
    ) {
        // 顶部区域：header
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            CoverImage(selectedSeries.cover, 4.dp, modifier = Modifier.width(45.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    selectedSeries.seriesName.orEmpty(),
                    color = themeColors().textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = themeTypography().title
                )
                tagText?.let {
                    Text(
                        it,
                        color = themeColors().textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = themeTypography().caption
                    )
                }
                Text(
                    totalEpisodeText,
                    color = themeColors().textTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = themeTypography().caption
                )
            }
            // Arrow icon rotated 270° that acts as the close control.
            Icon(
                painterResource(R.drawable.res_playing_updown_vertical),
                null,
                modifier = Modifier
                    .size(20.dp)
                    .rotate(270f)
                    .clickableNoIndicator { dismissMenuOnIconClick(viewModel, selectorTrack) },
                tint = themeColors().iconTint
            )
        }
        Spacer(Modifier.height(themeDimens().sectionGap))
        ViewEpisodeMenuPager(selectedSeries, viewModel, playerPagerState, selectorTrack)
    }
}

/**
 * The back-press, icon and scrim paths each call setPipVisible(false) and then report a selection
 * close click.
 */
private fun dismissMenuOnBack(
    pvLordeRexPlayerViewModel: PvLordeRexPlayerViewModel,
    selectorTrack: SelectionPageTracker
) {
    pvLordeRexPlayerViewModel.setPipVisible(false)
    pvLordeRexPlayerViewModel.reportSelectionCloseClick(selectorTrack)
}

private fun dismissMenuOnIconClick(
    pvLordeRexPlayerViewModel: PvLordeRexPlayerViewModel,
    selectorTrack: SelectionPageTracker
) {
    pvLordeRexPlayerViewModel.setPipVisible(false)
    pvLordeRexPlayerViewModel.reportSelectionCloseClick(selectorTrack)
}

private fun dismissMenuOnScrim(
    pvLordeRexPlayerViewModel: PvLordeRexPlayerViewModel,
    selectorTrack: SelectionPageTracker
) {
    pvLordeRexPlayerViewModel.setPipVisible(false)
    pvLordeRexPlayerViewModel.reportSelectionCloseClick(selectorTrack)
}

/**
 * Hosts the View-based tabs and pager inside Compose. Every View object and the adapter are
 * remembered per seriesId, and the pager is refreshed from episodeOrderMap.
 */
@Composable
private fun ViewEpisodeMenuPager(
    series: PvLordeRex,
    vm: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    tracker: SelectionPageTracker,
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Mirrors viewPager.currentItem, so the click report can name the range of the tab being
    // viewed.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // 剧改变时清空缓存
    val rangeList = remember(series.seriesId) {
        (0 until ((series.targetEpisodeCount + 29) / 30)).map { i ->
            formatRangeText(i * 30 + 1, (i * 30 + 30).coerceAtMost(series.targetEpisodeCount))
        }
    }
    // (count + 29) / 30 tabs. Example: 65 episodes give 1–30, 31–60 and 61–65, and 61 alone would
    // show as just "61". These labels carry LTR bidi wrapping, while rangeList above keeps the
    // plain text for reports.
    val tabRangeList = remember(series.seriesId) {
        (0 until ((series.targetEpisodeCount + 29) / 30)).map { i ->
            buildRangeLabel(i * 30 + 1, (i * 30 + 30).coerceAtMost(series.targetEpisodeCount))
        }
    }
    // Built once per series. The EpisodePageBinder lambda ignores an item that is already playing
    // and otherwise handles the selection.
    val pagerAdapter = remember(series.seriesId) {
        m3.EpisodeAdapter().apply {
            f(List::class.java, EpisodePageBinder { selectionEpisodeUI ->
                if (selectionEpisodeUI.isPlaying) return@EpisodePageBinder
                val episodeOrder = selectionEpisodeUI.data.episodeOrder
                // Example: unlocked order 8 and episode 10 with unlockType 1 triggers the check,
                // while episode 6 skips it.
                val unlockedOrder = vm.unlockedEpisodeOrder(selectionEpisodeUI.data.lordeRexId)
                var ok = true
                // 超出已解锁进度时需先校验能否解锁
                if (selectionEpisodeUI.unlockType == 1 && episodeOrder > unlockedOrder) {
                    // If shouldUnlock() is false, a toast is shown and the selection stops. The
                    // cross-episode trace below is reported in both outcomes.
                    ok = if (!vm.shouldUnlock()) {
                        ToastUtil.showStringRes(R.string.episode_locked_tip)
                        false
                    } else true
                    ErrorReporter.report(CrossEpisodeUnlockTrace(series.seriesId, unlockedOrder, episodeOrder))
                }
                if (ok) {
                    // The scroll runs in a coroutine tied to this composition, so stopPlayback and
                    // the click report run before its 10 ms delay ends. Leaving composition
                    // cancels the job.
                    coroutineScope.launch {
                        selectEpisodeJob(vm, pagerState, selectionEpisodeUI, episodeOrder)
                    }
                    vm.stopPlayback()
                    // Reports the plain range text of the selected tab, not the bidi-wrapped tab
                    // label.
                    vm.reportEpisodeClick(
                        tracker,
                        episodeOrder,
                        rangeList[selectedTabIndex.intValue]
                    )// 选集主动触发的播放
                }
            })
        }
    }
    // Inflated without a parent. TabLayoutMediator later creates one tab per adapter page and
    // labels it through bindTabView.
    val binding = remember(series.seriesId) {
        PlayerTabsBinding.inflate(LayoutInflater.from(context)).apply {
            tabLayout.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
            // Height is set only if the inflated pager already has layout params.
            viewPager.layoutParams?.let { layoutParams ->
                val screenHeight = ScreenUtil.getScreenHeight(context)
                // Example: a 2400 px screen, with dpToPx(80) = 240 and dpToPx(40) = 120, gives
                // tabHeight (2400 − 240) / 6 = 360 and a pager height of 2400 − 120 − 360 = 1920.
                val tabHeight = (screenHeight - DensityUtils.dpToPx(80).toInt()) / 6
                layoutParams.height = screenHeight - DensityUtils.dpToPx(40).toInt() - tabHeight
            }
            viewPager.adapter = pagerAdapter
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Scroll state also changes to idle when a swipe settles, so the tab index is
                    // synced after the page changes.
                    selectedTabIndex.intValue = viewPager.currentItem
                }
            })
            // 配置 Tab 样式
            tabLayout.setSelectedTabIndicator(0)
            tabLayout.setTabRippleColor(null)
            tabLayout.setTabMode(0)
            tabLayout.setSelectedTabIndicatorColor(context.getColor(CommonR.color.tab_indicator))
            //给选中和非选中的Tab应用不同的颜色
            tabLayout.addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    // Styling here only applies to the TextView custom views that bindTabView
                    // installs. Any other custom view is left unchanged.
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        (tab?.customView as? TextView)?.apply {
                            setTextColor(context.getColor(R.color.tab_text_selected))
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        (tab?.customView as? TextView)?.apply {
                            setTextColor(context.getColor(R.color.tab_text_normal))
                            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                }
            )
            // Tab的UI布局
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                bindTabView(context, tabRangeList, tab, position)
            }.attach()
        }

    }

    // 剧集状态变化时刷新列表
    LaunchedEffect(vm.currentSeries) {
        // toMap copies the map, so distinctUntilChanged compares contents and only real changes
        // reach the collector. A change of currentSeries restarts the effect with a fresh
        // collector.
        snapshotFlow { vm.episodeOrderMap.toMap() }
            .distinctUntilChanged()
            .collect(EpisodeCollector(series, vm, pagerAdapter, binding))
    }

    // 剧集列表
    key(series.seriesId) {
        // Keyed by series id, so a new AndroidView is created and its factory returns the rebuilt
        // binding's root.
        AndroidView(
            factory = {
                binding.root
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Wraps text using the formatter's own direction heuristic.
 */
private fun wrapBidiText(text: String): String {
    return bidiFormatter.unicodeWrap(text)
}

/**
 * Equal bounds give one number, for example "61". Otherwise the range format string is filled with
 * start and end.
 */
private fun formatRangeText(start: Int, end: Int): String {
    return if (start == end) start.toString() else LocalizedStrings.format(R.string.episode_range_format, start, end)
}

/**
 * Same text as formatRangeText, but wrapped as LTR so tab ranges keep their order in right-to-left
 * layouts.
 */
private fun buildRangeLabel(start: Int, end: Int): String {
    return if (start == end) {
        bidiFormatter.unicodeWrap(start.toString(), TextDirectionHeuristicsCompat.LTR)
    } else {
        bidiFormatter.unicodeWrap(
            LocalizedStrings.format(R.string.episode_range_format, start, end),
            TextDirectionHeuristicsCompat.LTR
        )
    }
}

/**
 * Takes at most three tags. Example: a, b, c, d becomes "a | b | c". Empty or blank results give
 * null.
 */
private fun List<String>.joinTagLabels(): String? {
    return take(3).joinToString(" | ").trim().takeIf { it.isNotBlank() }?.let { wrapBidiText(it) }
}

/**
 * Replaces every occurrence of the count's digits in the formatted text with an LTR-wrapped copy,
 * which keeps the number's direction stable.
 */
private fun buildTotalLabel(totalEpisodeCount: Int): String {
    val totalText = LocalizedStrings.format(R.string.total_episodes_format, totalEpisodeCount)
    return totalText.replace(
        totalEpisodeCount.toString(),
        bidiFormatter.unicodeWrap(totalEpisodeCount.toString(), TextDirectionHeuristicsCompat.LTR)
    )
}

/**
 * Reuses the tab's existing TextView if there is one. Each bind resets it to the unselected color
 * and sets the label for that position.
 */
private fun bindTabView(context: Context, tabTitleList: List<String>, tab: TabLayout.Tab, position: Int) {
    val tabTextView = (tab.customView as? TextView) ?: TextView(context)
    tabTextView.setTextColor(context.getColor(R.color.tab_text_normal))
    tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    tabTextView.textDirection = View.TEXT_DIRECTION_LTR
    tabTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
    tabTextView.text = tabTitleList[position]
    tab.setCustomView(tabTextView)
}
