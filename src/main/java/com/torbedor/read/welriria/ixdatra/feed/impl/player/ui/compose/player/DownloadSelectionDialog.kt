/*
 * Shows a bottom sheet for picking episodes and a quality level to download, drawn over a
 * dismissing mask in a Box. DownloadSelectionDialog controls showing and hiding from the view
 * model's panel flag, and DownloadSelectionContent builds the sheet. The sheet holds a
 * RecyclerView grid of episode items and a selection count in a shared MutableState<SelectInfo>.
 * Item clicks, select-all and the collectors that fill the grid all change item statuses through
 * the adapter and then recount. The download button passes the chosen quality and that state to
 * ConfirmDownloadDialogLambda on the IO dispatcher.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import app.density.ViewUtils
import app.episode.ui.PvDownloadEpisodeAdapter
import app.episode.ui.SimpleStringAdapter
import app.theme.StringRes2
import app.theme.currentEvaSpacer
import theme.currentThemeColors
import theme.currentTypography
import ui.clickableDefault
import app.unlock.SelectInfo
import app.unlock.isActive
import app.unlock.isAllSelected
import app.unlock.selectedCount
import app.unlock.unselectCount
import app.unlock.stat.StringResources
import app.InstallSourceUtil
import app.ToastUtil
import app.libbase.SoldaTiaUtils as NetworkUtil
import app.ixdatra.adapter.GridSpacingDecoration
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.playerkit.player.source.Track
import com.bytedance.playerkit.player.volcengine.VolcQuality
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvDownloadManagerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.adapter.EpisodeAdapter as f

/**
 * 下载选集面板（Compose 版），包含：
 * - 顶部标题、已选计数与全选/取消全选按钮；
 * - 清晰度选择列表；
 * - 选集区（分段 chip + RecyclerView 网格）；
 * - 底部“下载管理（可选）+ 下载”按钮。
 */
@Composable
internal fun BoxScope.DownloadSelectionDialog(
    viewModel: PvLordeRexPlayerViewModel,
    onDismiss: () -> Unit,
) {
    // Local copy of the panel flag that can lag behind it on close, keeping the mask and sheet on
    // screen a little longer.
    var showPanel by remember { mutableStateOf(false) }
    val uiVisible = viewModel.isDownloadPanelVisible()

    // 面板关闭时延迟 200ms 再同步显隐状态
    LaunchedEffect(uiVisible) {
        // On close showPanel stays true for 200ms, so uiVisible || showPanel stays true and the
        // mask stays up until the 400ms slide-out starts. On open the flag is copied at once.
        if (!viewModel.isDownloadPanelVisible()) delay(200)
        showPanel = viewModel.isDownloadPanelVisible()
    }

    if (uiVisible || showPanel) {
        // Full-screen mask behind the sheet; tapping anywhere outside the sheet calls onDismiss.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(currentThemeColors().mask())
                .clickableDefault { onDismiss.invoke() },
        )
    }

    AnimatedVisibility(
        modifier = Modifier
            .wrapContentHeight()
            .align(Alignment.BottomCenter),
        visible = uiVisible || showPanel,
        enter = slideInVertically(
            animationSpec = tween(400),
            initialOffsetY = { it }
        ),
        exit = slideOutVertically(
            animationSpec = tween(400),
            targetOffsetY = { it }
        )
    ) {
        // The system back button also dismisses, but only while the sheet content is composed.
        BackHandler { onDismiss.invoke() }
        val screenHeightDp = LocalConfiguration.current.screenHeightDp
        // Integer division caps the sheet at two thirds of the screen: 800dp gives 1600 / 3 =
        // 533dp.
        val containerHeight = (screenHeightDp * 2 / 3).dp
        DownloadSelectionContent(
            playerViewModel = viewModel,
            containerHeight = containerHeight.value,
        )
    }
}

@Composable
private fun DownloadSelectionContent(
    playerViewModel: PvLordeRexPlayerViewModel,
    containerHeight: Float
) {
    // With no current series the panel turns itself off and nothing is composed.
    val lordeRex = playerViewModel.currentSeries ?: run {
        playerViewModel.setDownloadPanelVisible(false)
        return
    }

    val itemView = LocalView.current
    val context = LocalContext.current
    val composeScope = rememberCoroutineScope()

    // Starts from the player's current index and is set again from it each time the panel flag
    // turns true.
    var selectedQuality by remember { mutableIntStateOf(playerViewModel.currentIndex) }
    LaunchedEffect(playerViewModel.isDownloadPanelVisible()) {
        if (playerViewModel.isDownloadPanelVisible()) {
            selectedQuality = playerViewModel.currentIndex
        }
    }

    // 选集选中状态：已选数与可选总数
    val selectedInfoState = remember { mutableStateOf(SelectInfo(0 to 0)) }
    // Delegated read of the same state object that the helpers below write through
    // selectedInfoState, so the header and the download button recompose on each recount.
    var selectedInfo by selectedInfoState

    val selectGroups = remember(lordeRex.seriesId) {
        // Ceiling division into groups of 30 episodes: 65 episodes give (65 + 29) / 30 = 3 groups,
        // 1..30, 31..60 and 61..65. A count of 0 gives no groups.
        val groupCount = (lordeRex.targetEpisodeCount + 29) / 30
        List(groupCount) { index ->
            val start = index * 30 + 1
            val end = minOf(start + 29, lordeRex.targetEpisodeCount)
            start..end
        }
    }

    val qualities: List<Track> = playerViewModel.qualityTracks()
    LaunchedEffect(qualities) {
        // If no track's qualityRes equals the selected value, the selection falls back to 720, the
        // value behind the "720P" defaults below. An empty track list always hits this fallback.
        // For example, a selection of 1080 with only 480 and 720 tracks becomes 720.
        val hasQuality = playerViewModel.qualityTracks().map { it.quality?.qualityRes }.contains(selectedQuality)
        if (!hasQuality) {
            selectedQuality = 720
        }
    }

    // Remembered per series so that the click callback and the collectors keep working on the same
    // adapter. Strings and episode items each get their own item adapter.
    val adapter = remember(lordeRex.seriesId) {
        val episodeAdapter = f()
        episodeAdapter.f(String::class.java, SimpleStringAdapter())
        episodeAdapter.f(PvDownloadEpisodeSelectionUI::class.java, PvDownloadEpisodeAdapter { data ->
            handleItemClick(episodeAdapter, selectedInfoState, data)
        })
        episodeAdapter
    }

    var pageIndex by remember { mutableIntStateOf(0) }

    // The grid is built once per series and kept across recompositions. The AndroidView below only
    // shows this instance.
    val recyclerView = remember(lordeRex.seriesId) {
        RecyclerView(context).apply {
            val layoutManager = GridLayoutManager(context, 6)
            this.layoutManager = layoutManager
            this.adapter = adapter
            this.addItemDecoration(
                GridSpacingDecoration(
                    vItemSpacingDp = ViewUtils.dpFloatToPx(8F).toInt(),
                    hItemSpacingDp = ViewUtils.dpFloatToPx(8F).toInt()
                )
            )
            val viewPool = RecyclerView.RecycledViewPool()
            // Keeps up to 50 recycled views for each of view types 0 and 1, so large jumps in a
            // six-column grid reuse views instead of inflating new ones.
            viewPool.setMaxRecycledViews(0, 50)
            viewPool.setMaxRecycledViews(1, 50)
            setRecycledViewPool(viewPool)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Stores the 1-based position of the first visible item. The group chips
                    // compare it with their ranges to highlight the group being viewed.
                    pageIndex = layoutManager.findFirstVisibleItemPosition() + 1
                }
            })
        }
    }

    // Each change to extraParams rebuilds the episode items; SELECTED/UNSELECT follow the current
    // counts, other items their download task's status.
    LaunchedEffect(playerViewModel.currentSeries) {
        // extraParams is read inside the snapshot block, so each change emits a new toMap result.
        // distinctUntilChanged then skips emissions whose contents are equal.
        val seriesMetadataFlow = snapshotFlow {
            val seriesMetadata = playerViewModel.extraParams
            seriesMetadata.toMap()
        }
        seriesMetadataFlow.distinctUntilChanged()
            .collect(EpisodeListCollector(adapter, lordeRex, recyclerView, playerViewModel, selectedInfoState))
    }

    // Keyed on the adapter, so these collectors restart only when a new series creates a new
    // adapter. Status updates also receive the selection state so they can affect the counts.
    LaunchedEffect(adapter) {
        playerViewModel.downloadStatusFlow().collect(EpisodeDownloadStatusCollector(adapter, selectedInfoState))
    }

    LaunchedEffect(adapter) {
        playerViewModel.downloadProgressFlow().collect(EpisodeDownloadProgressCollector(adapter))
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (playerViewModel.isDownloadPanelVisible()) {
            // Returning to this screen while the panel is open reports the selected quality's
            // description, with "720P" when no VolcQuality matches.
            val qualityDesc = VolcQuality.quality(selectedQuality)?.qualityDesc ?: "720P"
            playerViewModel.onDownloadPanelResume(itemView, qualityDesc)
        }
    }

    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .heightIn(max = containerHeight.dp)
            .background(
                color = currentThemeColors().panelBackground(),
                shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            )
            .clickableDefault { }
            .padding(top = 20.dp, bottom = 24.dp)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(StringRes2.downloadTitle),
                modifier = Modifier.weight(1f),
                color = currentThemeColors().textPrimary(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = currentTypography().title(),
            )

            if (selectedInfo.isActive) {
                if (InstallSourceUtil.sourceResolved) {
                    // Shows selected over selectable, for example 3 selected and 7 unselected
                    // shows "3/10". It appears only when InstallSourceUtil.sourceResolved is true.
                    Text(
                        text = "${selectedInfo.selectedCount}/${selectedInfo.selectedCount + selectedInfo.unselectCount}",
                        color = currentThemeColors().primary(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = currentTypography().caption(),
                    )
                }
                // The label and the action follow isAllSelected: when everything is selected it
                // offers to deselect all, otherwise to select all.
                Text(
                    text = stringResource(if (selectedInfo.isAllSelected) StringRes2.deselectAll else StringRes2.selectAll),
                    color = currentThemeColors().textHighlight(),
                    modifier = Modifier.clickableDefault { toggleAllEpisodes(adapter, selectedInfoState) },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = currentTypography().body(),
                )
            }
        }

        Spacer(modifier = Modifier.height(currentEvaSpacer().small()))

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With no tracks a single label shows the current selection's description and can't be
            // clicked, so the quality stays as the fallback set above.
            if (qualities.isEmpty()) {
                item {
                    Text(
                        text = VolcQuality.quality(selectedQuality)?.qualityDesc ?: "720P",
                        color = currentThemeColors().primary(),
                    )
                }
            } else {
                items(qualities) { track ->
                    val quality = track.quality
                    Text(
                        text = quality?.qualityDesc ?: "",
                        color = if (quality?.qualityRes == selectedQuality) {
                            currentThemeColors().primary()
                        } else {
                            currentThemeColors().textPrimary()
                        },
                        modifier = Modifier.clickableDefault {
                            // A track without a quality object can't be chosen. Otherwise the chip
                            // with a matching qualityRes is highlighted on the next recomposition.
                            quality?.let { selectedQuality = it.qualityRes }
                        },
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(currentEvaSpacer().medium()))

        LazyRow(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Keyed spacers pad the chip row at both ends while letting the chips scroll to the
            // screen edge.
            item(key = "spacer_start") {
                Spacer(modifier = Modifier.width(horizontalPadding))
            }
            items(selectGroups) { range ->
                Text(
                    text = range.display(),
                    color = if (pageIndex in range) {
                        currentThemeColors().primary()
                    } else {
                        currentThemeColors().textPrimary()
                    },
                    modifier = Modifier.clickableDefault {
                        // Chip ranges are 1-based, so the group 31..60 scrolls the grid to
                        // position 30.
                        recyclerView.scrollToPosition(range.first - 1)
                    },
                )
            }
            item(key = "spacer_end") {
                Spacer(modifier = Modifier.width(horizontalPadding))
            }
        }

        Spacer(modifier = Modifier.height(currentEvaSpacer().medium()))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding)
                .weight(1f, fill = false),
        ) {
            // AndroidView runs its factory only once, so keying on the instance makes a new
            // series' RecyclerView get a fresh AndroidView instead of the old view staying in
            // place.
            key(recyclerView) {
                AndroidView(
                    factory = { recyclerView },
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(0.dp)),
                )
            }
        }

        Spacer(modifier = Modifier.height(currentEvaSpacer().large()))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The download manager entry appears only when InstallSourceUtil.sourceResolved is
            // true, the same condition as the count in the header.
            if (InstallSourceUtil.sourceResolved) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .background(currentThemeColors().buttonBackground(), RoundedCornerShape(20.dp))
                        .clickableDefault { PvDownloadManagerActivity.start(context) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(StringRes2.downloadManager),
                        color = currentThemeColors().textPrimary(),
                        style = currentTypography().body(),
                    )
                }
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .background(
                        currentThemeColors().primary().copy(0.05F),
                        shape = RoundedCornerShape(20.dp)
                    )
                    .clickableDefault {
                        // Clicks do nothing with no selection. Without a network connection a
                        // toast is shown and nothing is launched.
                        if (selectedInfo.selectedCount > 0) {
                            if (!NetworkUtil.isNetworkAvailable(context)) {
                                ToastUtil.showStringRes(StringRes2.networkUnavailable)
                                return@clickableDefault
                            }
                            composeScope.launch(Dispatchers.IO) {
                                // The quality is passed as a new state holding the value at click
                                // time, so later chip taps don't change a download that has
                                // already started.
                                ConfirmDownloadDialogLambda(adapter, context, playerViewModel, itemView, composeScope,
                                    mutableIntStateOf(selectedQuality), lordeRex, selectedInfoState).invoke(this)
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(StringRes2.download),
                    color = if (selectedInfo.selectedCount > 0) {
                        currentThemeColors().primary()
                    } else {
                        currentThemeColors().primary().copy(alpha = 0.35F)
                    },
                    style = currentTypography().button(),
                )
            }
        }
    }

}

/**
 * Shared horizontal inset for the header, the quality row, the grid, the buttons and the chip-row
 * spacers.
 */
private val horizontalPadding = 20.dp

/** 点击选集项：按状态切换选中/未选中，已下载项给出提示。 */
private fun handleItemClick(
    adapter: f,
    selectedInfoState: MutableState<SelectInfo>,
    data: PvDownloadEpisodeSelectionUI
) {
    // Only SELECTED and UNSELECT toggle. Episodes that are already downloaded show a toast, and
    // any other status ignores the click.
    when (data.status) {
        PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT -> {
            updateItemStatus(data, adapter, selectedInfoState, PvDownloadEpisodeSelectionUI.PvStatus.SELECTED)
        }
        PvDownloadEpisodeSelectionUI.PvStatus.SELECTED -> {
            updateItemStatus(data, adapter, selectedInfoState, PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT)
        }
        PvDownloadEpisodeSelectionUI.PvStatus.DOWNLOAD_SUCCESS -> {
            ToastUtil.showText(StringResources.getStringFromInt(StringRes2.episodeDownloaded))
        }
        else -> {}
    }

}
private fun updateItemStatus(
    item: PvDownloadEpisodeSelectionUI,
    adapter: f,
    selectedInfoState: MutableState<SelectInfo>,
    newStatus: PvDownloadEpisodeSelectionUI.PvStatus
) {
    // The status is changed in place on the item object, so the adapter's list needs no
    // replacement.
    item.status = newStatus
    val index = adapter.a().indexOf(item)
    // A found position above 0 gets a payload-only refresh with Payload.Marker. Position 0, or -1
    // when the item isn't found, refreshes the whole adapter instead.
    if (index > 0) {
        adapter.notifyItemChanged(index, PvDownloadEpisodeSelectionUI.Payload.Marker)
    } else {
        adapter.notifyDataSetChanged()
    }
    // Recounts the whole list instead of adding or subtracting one, so the count always matches
    // the item statuses.
    selectedInfoState.value = countSelection(adapter.a())
}

/**
 * 全选/取消全选当前选集。
 */
private fun toggleAllEpisodes(adapter: f, selectedInfoState: MutableState<SelectInfo>) {
    // The direction depends on the last recorded count, not on a fresh scan. Items in download or
    // finished statuses are never touched.
    if (selectedInfoState.value.isAllSelected) {
        adapter.a().forEach { item ->
            if (item is PvDownloadEpisodeSelectionUI && item.status == PvDownloadEpisodeSelectionUI.PvStatus.SELECTED) {
                item.status = PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT
            }
        }
    } else {
        adapter.a().forEach { item ->
            if (item is PvDownloadEpisodeSelectionUI && item.status == PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT) {
                item.status = PvDownloadEpisodeSelectionUI.PvStatus.SELECTED
            }
        }
    }
    // A full refresh because any number of items may have changed, then a recount so the header
    // label switches between select all and deselect all.
    adapter.notifyDataSetChanged()
    selectedInfoState.value = countSelection(adapter.a())
}

/** 统计已选数与可选总数（已选 + 未选）。 */
private fun countSelection(items: List<Any>): SelectInfo {
    // Non-episode entries and statuses other than SELECTED and UNSELECT are left out of both
    // counts. For example, 2 selected, 5 unselected and 3 downloaded give SelectInfo(2 to 7).
    var selected = 0
    var unselected = 0
    for (item in items) {
        if (item is PvDownloadEpisodeSelectionUI) {
            if (item.status == PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT) {
                unselected++
                continue
            }
            if (item.status == PvDownloadEpisodeSelectionUI.PvStatus.SELECTED) {
                selected++
            }
        }
    }
    return SelectInfo(selected to selected + unselected)
}

/** 选集分段标题：单集显示集数，多集显示“起-止”。 */
internal fun IntRange.display(): String {
    // A group with one episode shows just its number, for example 61..61 shows "61", while 31..60
    // shows "31-60".
    return if (start == last) {
        start.toString()
    } else {
        "$start-$last"
    }
}
