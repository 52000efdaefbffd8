/*
 * For one pager index, refreshes DRM for the neighbouring episodes in the background, reports a
 * delayed show for the current item, and returns a window of up to four media sources that starts
 * one item before it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.paging.ItemSnapshotList
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvDrmManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SourcesMapper(
    private val model: PvRecFeedViewModel,
    private val owner: LifecycleOwner,
    private val view: View,
) {
    /**
     * For example, index 0 drops nothing and takes items 0 to 3, while index 5 drops 4 and takes
     * items 4 to 7; null items map to null sources.
     */
    suspend fun collectSources(snapshot: ItemSnapshotList<LordeRexEpisodeVodUI>,
                               index: Int): List<MediaSource?> {
        // This launch is not awaited, so the function returns before the DRM refreshes finish;
        // they run on the view model's scope on IO.
        model.viewModelScope.launch(Dispatchers.IO) {
            // 1. 刷新 N+1 的位置的数据的 MediaSource 的 DrmInfo
            snapshot.getOrNull(index + 1)?.let { nextItem ->
                PvDrmManager.validateAndRefreshDrm(nextItem.mediaSource)
            }

            // 2. 刷新 N-1 的位置的数据的 MediaSource 的 DrmInfo
            snapshot.getOrNull(index - 1)?.let { prevItem ->
                PvDrmManager.validateAndRefreshDrm(prevItem.mediaSource)
            }
        }

        // 上报当前位置的延迟播放
        snapshot.getOrNull(index)?.let {
            model.reportShowVodItemDelay(owner, view, it)
        }

        // 从上一项开始，最多取 4 个 MediaSource
        return snapshot.drop((index - 1).coerceAtLeast(0)).take(4).map { vodUI ->
            vodUI?.mediaSource
        }
    }
}
