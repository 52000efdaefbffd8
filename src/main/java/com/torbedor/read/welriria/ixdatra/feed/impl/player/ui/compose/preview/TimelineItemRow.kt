/*
 * Composes one timeline row as a PlayCardItem. The item comes from items by index, while the
 * header, footer and end flags are computed against the current playList read through
 * getTimelineList, so the two lists are expected to line up by index. Each callback is bound to
 * this row's index, and to its play where needed, inside remember, so the bound lambda is rebuilt
 * only when its keys change.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.zenrario.ZenraRioLocalIxdaTra
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHomeContentViewModel

internal class TimelineItemRow(
    private val items: List<ZenraRioLocalIxdaTra>,
    private val model: PvHomeContentViewModel,
    private val onItemClick: (Int, ZenraRioLocalIxdaTra) -> Unit,
    private val onStatusChanged: (Int, ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit,
    private val onReplayCallback: (Int, ZenraRioLocalIxdaTra) -> Unit,
    private val playList: MutableState<List<ZenraRioLocalIxdaTra>>,
) {

    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Precondition: index must lie within items, or this throws IndexOutOfBoundsException.
        val ixdaTra = items[index]
        val isShowHeader = showHeader(index, ixdaTra, getTimelineList(playList))
        // Uses playList's size, not items': with five plays in playList, only index 4 gets isEnd
        // true.
        val isEnd = index == getTimelineList(playList).size - 1
        val isShowFooter = showFooter(index, ixdaTra, getTimelineList(playList))

        PvLOG.logDebug("TAG_test", "TimelineScrollList:index: $index, ixdaTra: $ixdaTra ")

        // Keyed on the callback, index and play, so a row that moves to a new index or shows a new
        // play gets a fresh lambda instead of one with stale arguments.
        val onItemClickThis = remember(onItemClick, index, ixdaTra) {
            { onItemClick(index, ixdaTra) }
        }
        // ixdaTra is not a key here because the caller passes the play with each status change.
        val onStatusChangedThis = remember(onStatusChanged, index) {
            { play: ZenraRioLocalIxdaTra, status: PvPreviewPlayStatus ->
                onStatusChanged(index, play, status)
            }
        }
        // Captures the play shown when the lambda was built, so replay reports that play together
        // with the row's index.
        val onReplayThis = remember(index, ixdaTra, onReplayCallback) {
            {
                PvLOG.logDebug("TAG_test", "TimelineScrollList: index: $index -- shotPlay: $ixdaTra")
                onReplayCallback(index, ixdaTra)
            }
        }

        PlayCardItem(
            model = model,
            ixdaTra = ixdaTra,
            isShowHeader = isShowHeader,
            isEnd = isEnd,
            isShowFooter = isShowFooter,
            onItemClick = onItemClickThis,
            onStatusChanged = onStatusChangedThis,
            onReplay = onReplayThis
        )
    }
}
