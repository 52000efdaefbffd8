/*
 * Reacts to download status emissions by showing a file-missing play error for the current
 * episode. It acts only while the screen is visible, and only once for each time pendingState is
 * set to true.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import app.libbase.isResumed as isOwnerResumed
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.flow.FlowCollector

private class LordeRexDownloadStatusCollector(
    private val owner: LifecycleOwner,
    private val pipController: PipController,
    private val viewModel: PvLordeRexPlayerViewModel,
    private val episodeVodUi: LordeRexEpisodeVodUI,
    private val pendingState: MutableState<Boolean>,
    private val loadingFlag: MutableState<Boolean>,
) : FlowCollector<PvIDownloadTask.PvStatus> {
    override suspend fun emit(value: PvIDownloadTask.PvStatus) {
        // When the owner is not resumed and not in picture-in-picture, the emission is dropped and
        // pendingState stays set, so a later emission can still show the error.
        if (owner.isOwnerResumed() || pipController.isInPipMode) {
            // The status value itself is never inspected, so any emission triggers this path.
            if (pendingState.value) {
                // The flag is cleared before the suspend call, so the error shows once for each
                // time it is set to true.
                pendingState.value = false
                // loadingFlag is true only while the error call suspends.
                loadingFlag.value = true
                viewModel.showPlayFileMissingError(
                    episodeVodUi.lordeRexId,
                    episodeVodUi.episodeOrder,
                    message = "剧集播放状态出错，文件缺失"
                )
                loadingFlag.value = false
            }
        }
    }
}
