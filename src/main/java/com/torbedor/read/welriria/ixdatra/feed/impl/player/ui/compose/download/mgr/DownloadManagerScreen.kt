/*
 * Shows the download manager: a list of running downloads and a list of finished series groups,
 * taken from three view-model flows, with an edit mode for picking and deleting entries.
 * DownloadScreen collects the flows and builds one SelectionState whose lambdas read the current
 * lists. That SelectionState drives EditStatusEffect, which copies the selection into the model,
 * and the delete flow, which asks for confirmation and then leaves edit mode. ExposeTrackEffect
 * watches the visible rows of the same LazyColumn that buildDownloadItems fills, so its index math
 * depends on the row order built there.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.mgr

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import app.AppLaunchInfo as AppContext
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.business.resource.component.StateEmpty
import com.torbedor.read.welriria.business.resource.component.StateLoading
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvDownloadDetailActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.showConfirmDialog
import app.download.model.DownloadItem
import app.download.model.DownloadedItem
import app.download.model.DownloadingItem
import app.download.model.EditScreen
import app.download.model.SelectionState
import app.download.model.SeriesDownloadGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.unlock.isAllSelected
import app.unlock.selectedCount
import app.theme.StringRes2
import app.theme.themeColors
import theme.themeTypography
import app.track.ViewTrack
import app.track.putIfAbsent as putParam
import track.trackViewTrack as trackEvent

/**
 * Root composable. It chooses between a loading view, an empty view and the list, and always
 * composes DownloadManagerSelectionDialog after the edit screen.
 */
@Composable
fun BoxScope.DownloadScreen(model: PvDownloadManagerViewModel = viewModel()) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Each flow becomes a State so the lambdas and the list read State.value when they run, not a
    // snapshot taken at composition time.
    val pendingListState = model.pendingUiListStateFlow.collectAsState()
    val runningListState = model.runningUiListStateFlowToShow.collectAsState()
    val downloadedGroupListState = model.downloadedUiListStateFlow.collectAsState()

    // viewTrack is null when the context is not a PvActivityBase, and then no click or exposure
    // events are sent.
    val viewTrack = remember(context) { context.takeIf { it is PvActivityBase }?.let { (it as PvActivityBase).getViewTrack() } }
    val listState = rememberLazyListState()

    // Remembered with no keys, so the same SelectionState lives for the life of the screen. Its
    // lambdas still see fresh lists because they read the State holders on each call.
    val selectionState = remember {
        SelectionState(
            selectedCount = { selectedCountOf(runningListState, downloadedGroupListState) },
            totalCount = { totalCountOf(runningListState, downloadedGroupListState) },
            onSelectAllClick = { state -> selectAllItems(runningListState, downloadedGroupListState, state) },
            onDeleteClick = { state -> onDeleteClick(context, model, coroutineScope, runningListState, pendingListState, downloadedGroupListState, state) }
        )
    }

    // Receives the current lists on each recomposition, but its effect only restarts when the edit
    // mode or the selection summary changes.
    EditStatusEffect(
        model = model,
        state = selectionState,
        runningItems = runningListState.value,
        groups = downloadedGroupListState.value
    )

    ExposeTrackEffect(
        listState = listState,
        pendingItems = pendingListState.value,
        runningItems = runningListState.value,
        downloadedGroups = downloadedGroupListState.value
    )

    // Only running and downloaded entries count. Pending items alone do not make the list
    // non-empty.
    val hasDownloaded = runningListState.value.isNotEmpty() || downloadedGroupListState.value.isNotEmpty()

    EditScreen(selectionState, hasDownloaded) {
        if (runningListState.value.isEmpty() && downloadedGroupListState.value.isEmpty()) {
            // The bottom padding is 50dp plus the system bars' top inset.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 50.dp + WindowInsets.systemBars.asPaddingValues().calculateTopPadding())
            ) {

                // The loading indicator shows only while the model's loadState is Loading. Any
                // other state with no entries shows the empty view, whose action opens the main
                // store tab.
                if (model.loadState == LoadState.Loading) {
                    StateLoading()
                } else {
                    StateEmpty(
                        stringResource(id = StringRes2.download_empty),
                        stringResource(id = StringRes2.download_empty_action),
                        onClick = {
                            PvIMainTabProvider.getProvider()?.jumpToMainTab(
                                AppContext.getContext(),
                                PvIMainTabProvider.PvTab.MainStore.index
                            )
                        })
                }
            }
        } else {
            // listState is shared with ExposeTrackEffect, which turns its visible indexes back
            // into downloaded groups.
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                buildDownloadItems(
                    selectionState = selectionState,
                    runningListState = runningListState,
                    pendingListState = pendingListState,
                    downloadedGroupListState = downloadedGroupListState,
                    context = context,
                    viewTrack = viewTrack,
                    model = model
                )
            }
        }
    }

    DownloadManagerSelectionDialog(model)
}

/**
 * Row order is: running header (outside edit mode only), running items, a spacer when both
 * sections exist, downloaded header (outside edit mode only), then downloaded groups.
 * ExposeTrackEffect's index math assumes this order, so keep the two in step.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun LazyListScope.buildDownloadItems(
    selectionState: SelectionState,
    runningListState: State<List<DownloadItem>>,
    pendingListState: State<List<DownloadItem>>,
    downloadedGroupListState: State<List<SeriesDownloadGroup>>,
    context: Context,
    viewTrack: ViewTrack?,
    model: PvDownloadManagerViewModel
) {
    if (runningListState.value.isNotEmpty()) {
        // Sticky headers are left out in edit mode, which shifts the index of every row after
        // them.
        if (!selectionState.isEditMode) {
            stickyHeader {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(themeColors().headerBackground)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = StringRes2.downloading_title),
                        color = themeColors().textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = themeTypography().body
                    )
                    // The header counts the pending downloads
                    Text(
                        text = pendingListState.value.size.toString(),
                        color = themeColors().textHighlight,
                        maxLines = 1,
                        style = themeTypography().body
                    )
                }
            }
        }
        // A tap in edit mode flips the item's own isSelected flag. selectedCountOf and
        // EditStatusEffect read that flag later.
        items(runningListState.value) { item ->
            DownloadingItem(
                item,
                selectionState.isEditMode
            ) {
                if (selectionState.isEditMode) {
                    item.isSelected = !item.isSelected
                } else {
                    // Outside edit mode, every running row opens the same detail activity with no
                    // item argument, and a click event is logged.
                    PvDownloadDetailActivity.start(context)
                    viewTrack?.trackEvent("click_download_content", JSONObject().apply {
                        putParam("position", "下载详情页入口")
                    })
                }
            }
        }
        // The spacer takes up one list index, and ExposeTrackEffect counts it only when both
        // sections are non-empty.
        if (downloadedGroupListState.value.isNotEmpty()) {
            item { Spacer(modifier = Modifier.height(4.dp)) }
        }
    }
    if (downloadedGroupListState.value.isNotEmpty()) {
        if (!selectionState.isEditMode) {
            // The header's text is empty, but it still occupies a list index. ExposeTrackEffect
            // subtracts one for it.
            stickyHeader {
                Text(
                    text = "",
                )
            }
        }

        items(downloadedGroupListState.value) { item ->
            DownloadedItem(
                item,
                selectionState.isEditMode
            ) {
                if (selectionState.isEditMode) {
                    item.isSelected = !item.isSelected
                } else {
                    // Outside edit mode, a tap publishes the group's series id to the model
                    // instead of navigating.
                    model.selectedKeyFlow.value = item.series.id
                }
            }
        }
    }
}

/**
 * Keeps model.selectedKeys in line with the per-item isSelected flags whenever the edit mode or
 * the selection summary changes.
 */
@Composable
private fun EditStatusEffect(
    model: PvDownloadManagerViewModel,
    state: SelectionState,
    runningItems: List<DownloadItem>,
    groups: List<SeriesDownloadGroup>
) {
    LaunchedEffect(state.isEditMode, state.selectionSummary) {
        // On leaving edit mode, every flag on the lists this run received is reset, so the next
        // edit session starts with nothing selected.
        if (!state.isEditMode) {
            runningItems.forEach { it.isSelected = false }
            groups.forEach { it.isSelected = false }
            model.selectedKeys = emptySet()
        } else {
            // Running items add their data key and groups add their series id. Building a set
            // merges duplicates, so two entries sharing a key count once.
            model.selectedKeys = (
                (runningItems.filter { it.isSelected }.map { it.data.key } +
                    groups.filter { it.isSelected }.map { it.series.id }).toSet()
            )
        }

    }
}

/**
 * Sends exposure events only while the lifecycle is at least RESUMED and a view track exists. The
 * running section is reported by count, and each downloaded group is reported once per visible
 * key.
 */
@Composable
private fun ExposeTrackEffect(
    listState: LazyListState,
    pendingItems: List<DownloadItem>,
    runningItems: List<DownloadItem>,
    downloadedGroups: List<SeriesDownloadGroup>
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // rememberSaveable keeps the last reported count across recreation, so the same count is not
    // reported again.
    val expoRunningCount = rememberSaveable { mutableIntStateOf(0) }
    // Holds the keys of groups already reported. The pause handler below empties it, so groups are
    // reported again after the next resume.
    val expoCompletedKeys = remember { mutableSetOf<String>() }
    val lifecycleState = lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
    val viewTrack = remember(context) { context.takeIf { it is PvActivityBase }?.let { (it as PvActivityBase).getViewTrack() } }

    //页面不可见时清空已上报记录
    LifecycleResumeEffect(lifecycleOwner.lifecycle) {
        onPauseOrDispose {
            expoCompletedKeys.clear()
        }
    }

    // Keyed on the lists and the lifecycle state, so the collector restarts when any of them
    // changes, and each restart rechecks the visible rows.
    LaunchedEffect(listState, pendingItems, runningItems, lifecycleState.value) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }.distinctUntilChanged().collect { _ ->
            // 曝光-进行中
            if (viewTrack != null && runningItems.isNotEmpty()) {
                if (!lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED)) return@collect
                // The reported number is the pending list's size, even though the check above only
                // requires running items.
                val runningNumInUI = pendingItems.size
                // Reports only when the count changes. For example, if the last report was 0 and
                // there are now 3 pending items, one event with num 3 is sent, and nothing more is
                // sent until the count moves off 3.
                if (expoRunningCount.intValue != runningNumInUI) {
                    expoRunningCount.intValue = runningNumInUI
                    viewTrack.trackEvent("get_download_content", JSONObject().apply {
                        putParam("num", runningNumInUI)
                        putParam("position", "正在下载")
                    })
                }
            }
        }

    }

    // Rechecks the visible rows on every scroll change, and also when the groups, the running
    // items or the lifecycle state change.
    LaunchedEffect(listState, downloadedGroups, runningItems, lifecycleState.value) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }.distinctUntilChanged().collect { visible ->
            if (viewTrack == null || downloadedGroups.isEmpty() && runningItems.isEmpty()) return@collect
            if (!lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED)) return@collect
            // Rows before the groups outside edit mode: running header, running items and spacer
            val runningNumInUI = if (runningItems.isNotEmpty()) runningItems.size + 1 + (if (downloadedGroups.isNotEmpty()) 1 else 0) else 0
            // map visible indexes past the running rows and the downloaded header to downloaded groups
            visible.forEach { info ->
                val seriesIndex = info.index - runningNumInUI - 1
                // Worked example: with 2 running items and a non-empty downloaded list, 4 rows
                // come first (header, 2 items, spacer). The downloaded header is then index 4, so
                // visible index 5 gives seriesIndex 5 − 4 − 1 = 0. Headers and running rows fall
                // outside 0 until size and are skipped.
                if (seriesIndex < 0 || seriesIndex >= downloadedGroups.size) return@forEach
                val group = downloadedGroups[seriesIndex]
                // The key includes the item count. A series id of 42 with 3 items gives c_42_3, so
                // the same group is reported again once its item count changes.
                val key = "c_${group.series.id}_${group.items.size}"
                if (expoCompletedKeys.contains(key)) return@forEach
                expoCompletedKeys.add(key)
                viewTrack.trackEvent("get_download_content", JSONObject().apply {
                    putParam("duanju_id", group.series.id)
                    putParam("duanju_name", group.series.name ?: "")
                    putParam("num", group.items.size)
                    putParam("position", "下载完成")
                })
            }
        }
    }
}

/**
 * Counts the running rows and downloaded groups whose isSelected flag is set. A group counts as
 * one, however many items it holds.
 */
private fun selectedCountOf(
    runningListState: State<List<DownloadItem>>,
    downloadedGroupListState: State<List<SeriesDownloadGroup>>
): Int {
    return runningListState.value.count { it.isSelected } + downloadedGroupListState.value.count { it.isSelected }
}

/**
 * The total is the number of running rows plus the number of groups, matching how selectedCountOf
 * counts.
 */
private fun totalCountOf(
    runningListState: State<List<DownloadItem>>,
    downloadedGroupListState: State<List<SeriesDownloadGroup>>
): Int {
    return runningListState.value.size + downloadedGroupListState.value.size
}

private fun selectAllItems(
    runningListState: State<List<DownloadItem>>,
    downloadedGroupListState: State<List<SeriesDownloadGroup>>,
    state: SelectionState
) {
    // Works as a toggle. If the summary says all are selected, everything is cleared. Otherwise
    // everything is selected: with 3 of 5 selected, all 5 become selected.
    val targetSelectionState = state.selectionSummary.isAllSelected.not()
    runningListState.value.forEach {
        it.isSelected = targetSelectionState
    }
    downloadedGroupListState.value.forEach {
        it.isSelected = targetSelectionState
    }
}

private fun onDeleteClick(
    context: Context,
    model: PvDownloadManagerViewModel,
    coroutineScope: CoroutineScope,
    runningListState: State<List<DownloadItem>>,
    pendingListState: State<List<DownloadItem>>,
    downloadedGroupListState: State<List<SeriesDownloadGroup>>,
    state: SelectionState
) {
    // Nothing happens when the selection is empty. Otherwise the deletion runs only from the
    // confirm dialog's callback.
    if (state.selectionSummary.selectedCount > 0) {
        showConfirmDialog(context) {
            // A selected running entry stands for all pending downloads
            val pendingData = if (runningListState.value.firstOrNull()?.isSelected == true) {
                // Only the first running row's flag is checked. If it is set, the data of every
                // pending item is sent for deletion.
                pendingListState.value.map { it.data }
            } else {
                emptyList()
            }
            // A selected group is expanded into all of its items, so the whole series' downloads
            // are deleted.
            val downloadedData = downloadedGroupListState.value.filter { it.isSelected }
                .flatMap { it.items }
            // Pending and downloaded data go to the model in one call, which returns a job.
            val job = model.deleteTasks(pendingData + downloadedData)
            coroutineScope.launch {
                // Edit mode ends only after the deletion job finishes. If the job is already done,
                // edit mode ends right away.
                if (job.isActive) job.join()
                state.exitEditMode()
            }
        }
    }
}
