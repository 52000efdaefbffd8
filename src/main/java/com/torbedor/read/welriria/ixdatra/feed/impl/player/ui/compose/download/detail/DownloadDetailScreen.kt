/*
 * Renders the list of downloads in progress and lets the user select and delete them.
 * DownloadingScreen collects the view model's downloading and running lists as state. It builds a
 * SelectionState whose callbacks read the current list and passes it to EditScreen. EditScreen
 * shows either a loading placeholder or a LazyColumn with a sticky header and one row per item.
 * EditStatusEffect copies the selected entry keys into the view model while editing and clears all
 * selections once editing ends.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.business.resource.component.StateLoading
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.showConfirmDialog
import app.download.model.DownloadItem
import app.download.model.EditScreen
import app.download.model.SelectionState
import app.unlock.isAllSelected
import app.unlock.selectedCount
import kotlinx.coroutines.launch

/**
 * 下载中详情页主界面
 * 支持选择删除
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DownloadingScreen(
    viewModel: PvDownloadDetailViewModel = viewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    
    // 收集数据流
    val itemsState = viewModel.downloadingUiList.collectAsState()
    // items is a delegated local, so each read, including inside the lambdas remembered below,
    // goes through itemsState and sees the latest list, not a snapshot.
    val items by itemsState
    val runningItems = viewModel.runningUiList.collectAsState()
    // Starts true and is set to false once the list has had content; false therefore means items
    // were seen.
    val hasShown = remember { mutableStateOf(true) }

    // Null when the context is not a PvActivityBase; later consumers receive that null as is.
    val statisticsTrack = remember(context) {
        (context as? PvActivityBase)?.getViewTrack()
    }

    // 选择状态管理
    val selectionStatus = remember {
        // Remembered once with no keys, so the callbacks rely on items being read through the
        // state delegate.
        SelectionState(
            selectedCount = { items.count { it.isSelected } },
            totalCount = { items.size },
            onSelectAllClick = { state ->
                val newChecked = !state.selectionSummary.isAllSelected
                items.forEach { it.isSelected = newChecked }
            },
            onDeleteClick = {
                val state = it
                if (state.selectionSummary.selectedCount > 0) {
                    // The selection is captured before the dialog opens, so the deleted entries
                    // are those selected at the tap.
                    val selectedItems = items.filter { it.isSelected }.map { it.entry }
                    showConfirmDialog(context) {
                        // The edit mode is reset only after the deletion job finishes.
                        viewModel.deleteTasks(selectedItems).let { job ->
                            scope.launch {
                                job.join()
                                state.resetEditMode()
                            }
                        }
                    }
                }
            }
        )
    }

    EditStatusEffect(viewModel, selectionStatus, items)
    
    // 列表出现过内容后又变为空时关闭页面
    LaunchedEffect(items) {
        // An empty list before any content, such as during the first load, does nothing; only a
        // list that had items and then empties finishes the activity.
        if (items.isNotEmpty()) {
            hasShown.value = false
        } else if (!hasShown.value) {
            (context as? PvActivityBase)?.finish()
        }
    }

    EditScreen(
        editState = selectionStatus,
        showStorageInfo = items.isNotEmpty(),
    ) {
        if (items.isEmpty()) {
            // The bottom padding is 50dp plus the top system bar inset.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 50.dp + WindowInsets.systemBars.asPaddingValues().calculateTopPadding()),
                contentAlignment = Alignment.TopStart
            ) {
                // Only LoadState.Loading shows a spinner; any other state leaves the box empty.
                val currentState = viewModel.loadState
                if (currentState == LoadState.Loading) {
                    StateLoading()
                }
            }
        } else {
            // 列表内容：根据状态渲染
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // 未编辑模式下显示头部
                if (!selectionStatus.isEditMode) {
                    // The header is dropped in edit mode, so only item rows remain.
                    stickyHeader {
                        with(DownloadStickyHeader(runningItems, scope, statisticsTrack, context, viewModel, itemsState)) {
                            renderStickyHeader()
                        }
                    }
                }

                // The value returned by ItemContent is invoked with this item scope and the row
                // index.
                items(items.size) { index ->
                    ItemContent(items, selectionStatus, statisticsTrack, scope, context, viewModel)(this, index)
                }
            }
        }
    }
}

/**
 * 编辑状态或选中信息变化时同步选中项；退出编辑模式时清空选中
 */
@Composable
private fun EditStatusEffect(
    viewModel: PvDownloadDetailViewModel,
    editState: SelectionState,
    items: List<DownloadItem>
) {
    // Reruns when the edit mode or the selection summary changes; items is not a key, so a new
    // list alone does not rerun it.
    LaunchedEffect(editState.isEditMode, editState.selectionSummary) {
        if (editState.isEditMode) {
            // Keys are gathered into a set, so duplicate keys count once.
            val selectedKeys = items
                .filter { it.isSelected }
                .map { it.entry.key }
                .toSet()
            viewModel.selectedKeys = selectedKeys
        } else {
            // Leaving edit mode clears every flag so a later edit session starts with nothing
            // selected.
            items.forEach { it.isSelected = false }
            viewModel.selectedKeys = emptySet()
        }
    }
}
