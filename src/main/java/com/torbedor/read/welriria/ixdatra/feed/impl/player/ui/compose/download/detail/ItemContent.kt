/*
 * Renders one row of a lazy download list: the item at the given index goes to DownloadingItem
 * with the current edit-mode flag and a remembered DownloadToggleAction click handler.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.download.model.DownloadItem
import app.download.model.DownloadingItem
import app.download.model.SelectionState
import app.track.ViewTrack
import kotlinx.coroutines.CoroutineScope

/** Renders one row of the downloading list. */
class ItemContent(
    private val items: List<DownloadItem>,
    private val selectionState: SelectionState,
    private val track: ViewTrack?,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val model: PvDownloadDetailViewModel
) {
    /**
     * The lazy item scope is accepted but not read here.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the lookup throws.
        val item = items[index]
        DownloadingItem(
            uiState = item,
            isEditMode = selectionState.isEditMode,
            // The click handler is kept across recompositions while its inputs stay the same
            onClick = remember(item, track, coroutineScope, context, model) {
                // This is rebuilt only when one of the remember keys changes.
                DownloadToggleAction(selectionState, item, track, coroutineScope, context, model)
            }
        )
    }
}
