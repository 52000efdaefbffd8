package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.unlock.SelectInfo
import app.unlock.isActive
import app.unlock.isAllSelected
import app.unlock.selectedCount
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI

// Helpers of the download panel's collectors (EpisodeListCollector, DownloadStatusCollector,
// ConfirmDownloadDialogLambda).

internal fun getSelectInfo(state: MutableState<SelectInfo>): SelectInfo = state.value

internal fun MutableState<SelectInfo>.setSelectionPair(pair: Pair<Int, Int>) {
    value = SelectInfo(pair)
}

internal fun getQuality(state: MutableIntState): Int = state.intValue

/** (selected, selected + unselected) over the panel's episode items. */
internal fun selectionCounts(items: List<Any>): Pair<Int, Int> {
    val selected = items.count { it is PvDownloadEpisodeSelectionUI && it.status == PvDownloadEpisodeSelectionUI.PvStatus.SELECTED }
    val unselected = items.count { it is PvDownloadEpisodeSelectionUI && it.status == PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT }
    return selected to selected + unselected
}

/**
 * Status of episode [order] (1-based) with no download task: nothing selected gives UNSELECT, all
 * selected gives SELECTED, otherwise the item's own selection in [items] is kept.
 */
internal fun fallbackStatus(items: List<Any>, order: Int, selectInfo: MutableState<SelectInfo>): PvDownloadEpisodeSelectionUI.PvStatus {
    val info = selectInfo.value
    if (info.selectedCount == 0) return PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT
    if (info.isAllSelected) return PvDownloadEpisodeSelectionUI.PvStatus.SELECTED
    val item = items.getOrNull(order - 1).takeIf { info.isActive } as? PvDownloadEpisodeSelectionUI
    return if (item?.status == PvDownloadEpisodeSelectionUI.PvStatus.SELECTED) {
        PvDownloadEpisodeSelectionUI.PvStatus.SELECTED
    } else {
        PvDownloadEpisodeSelectionUI.PvStatus.UNSELECT
    }
}
