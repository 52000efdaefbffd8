/*
 * Draws a full-width header row for the download detail list. Its single button shows the size of
 * the items list and, when clicked, starts a ToggleAllAction on a background coroutine. The class
 * holds the states, scope, tracker, context and view model, and the click path passes them on
 * unchanged to that action. renderStickyHeader has LazyItemScope as its receiver, so it can only
 * be called from inside a lazy list item.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.download.model.DownloadItem
import app.theme.ThemeColors
import app.ui.EvaBtnMediumWithoutRipple
import app.track.ViewTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DownloadStickyHeader(
    private val items: State<List<DownloadItem>>,
    private val coroutineScope: CoroutineScope,
    private val track: ViewTrack?,
    private val context: Context,
    private val viewModel: PvDownloadDetailViewModel,
    private val itemsState: State<List<DownloadItem>>
) {
    companion object {
        /**
         * Launches on Dispatchers.Default, so ToggleAllAction.run executes off the main thread and
         * the click returns at once; if coroutineScope is already cancelled, the run never starts.
         */
        private fun launchDownloadAction(
            coroutineScope: CoroutineScope,
            downloadingCount: Int,
            track: ViewTrack?,
            items: State<List<DownloadItem>>,
            context: Context,
            viewModel: PvDownloadDetailViewModel,
            itemsState: State<List<DownloadItem>>
        ) {
            coroutineScope.launch(Dispatchers.Default) {
                ToggleAllAction(
                    downloadingCount,
                    track,
                    coroutineScope,
                    items,
                    context,
                    viewModel,
                    itemsState
                ).run()
            }
        }
    }

    @Composable
    fun LazyItemScope.renderStickyHeader() {
        // Reading items.value during composition ties the header to that State, so it recomposes
        // whenever the list changes. The count is the full list size, e.g. 3 for three items, and
        // the label and click handler both use the value from the latest composition.
        val downloadingCount = items.value.size
        
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(ThemeColors.colors().headerBackground())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The rounded 8.dp background is applied to the button itself, inside the padded box,
            // so it sits inset 16.dp horizontally and 8.dp vertically from the header edges.
            EvaBtnMediumWithoutRipple(
                onClick = {
                    launchDownloadAction(coroutineScope, downloadingCount, track, items, context, viewModel, itemsState)
                },
                modifier = Modifier.background(ThemeColors.colors().buttonBackground(), RoundedCornerShape(8.dp)),
                content = { DownloadToggleLabel(count = downloadingCount).renderLabel() }
            )
        }
    }
}
