/*
 * Handles a tap on the bulk download toggle, branching on the same count the label uses. A
 * positive count clears every task in listState and logs how many were cleared. Otherwise run
 * launches an IO coroutine that calls showMobileDialogIfNeeded, with buildConfirmDialog wiring the
 * dialog's callbacks to tracking and resuming. The flag-taking callback resumes each task in
 * dialogState whose status is init, suspended or error under the shared task mutex, then logs how
 * many it resumed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import android.content.Context
import androidx.compose.runtime.State
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.showMobileDialogIfNeeded
import app.download.model.ActionRunner
import app.download.model.DownloadItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags

class ToggleAllAction(
    private val count: Int,
    private val track: ViewTrack?,
    private val scope: CoroutineScope,
    private val listState: State<List<DownloadItem>>,
    private val context: Context,
    private val model: PvDownloadDetailViewModel,
    private val dialogState: State<List<DownloadItem>>
) {

    fun run() {
        if (count > 0) {
            var pauseCount = 0
            // Items are cleared in status order; pauseCount ends equal to the list size, so four
            // items give num 4.
            listState.value.sortedWith(DownloadTaskComparator()).forEach { item ->
                val task = item.task
                task.clear()
                pauseCount += 1
            }
            // Logging is skipped when no track is given; the status strings record the switch from
            // pause-all to start-all.
            track?.let {
                val subParams = JSONObject()
                subParams.putIfAbsent("position", "all_change")
                subParams.putIfAbsent("num", pauseCount)
                subParams.putIfAbsent("from_status", "pause all")
                subParams.putIfAbsent("to_status", "start all")
                it.trackWithFlags(
                    "click_download_details_content",
                    subParams
                )
            }
        } else {
            // Nothing is running: confirm through the dialog before starting everything.
            scope.launch(Dispatchers.IO) {
                showMobileDialogIfNeeded(
                    context = context,
                    buildDialog = { buildConfirmDialog(model, track, scope, dialogState, it) })
            }
        }
    }
}

private fun buildConfirmDialog(
    model: PvDownloadDetailViewModel,
    track: ViewTrack?,
    scope: CoroutineScope,
    state: State<List<DownloadItem>>,
    runner: ActionRunner
) {
    // Three callbacks are registered: the final one logs the pop-up, the plain action logs a
    // cancel click and the flagged one starts resuming.
    runner.runFinal { deleteTask(model, track) }
    runner.runAction { cancelAction(model, track) }
    runner.runWithFlag { foMobile -> onContinueResult(model, track, scope, state, foMobile) }
}

private fun deleteTask(model: PvDownloadDetailViewModel, track: ViewTrack?) {
    model.trackPopWindow(track)
}

private fun cancelAction(model: PvDownloadDetailViewModel, track: ViewTrack?) {
    model.trackClick(track, "cancel")
}

private fun onContinueResult(
    model: PvDownloadDetailViewModel,
    track: ViewTrack?,
    scope: CoroutineScope,
    state: State<List<DownloadItem>>,
    foMobile: Boolean
) {
    // The continue click is logged only when foMobile is false, but resuming runs either way.
    if (!foMobile) {
        model.trackClick(track, "continue")
    }
    scope.launch(Dispatchers.IO) {
        var startCount = 0
        // Resume idle, paused and failed tasks while holding the shared download lock.
        val mutex = PvIDownloadTask.mutex
        // Holding PvIDownloadTask.mutex stops this pass from interleaving with other code taking
        // the same lock; tasks in any other status are left untouched.
        mutex.withLock {
            state.value.forEach { item ->
                when (item.task.statusFlow().value) {
                    PvIDownloadTask.PvStatus.PvINIT,
                    PvIDownloadTask.PvStatus.SUSPENDED,
                    PvIDownloadTask.PvStatus.ERROR -> {
                        val task = item.task
                        task.resume(false)
                        // Only resumed tasks are counted, so two suspended, one error and three
                        // running tasks give num 3.
                        startCount += 1
                    }

                    else -> {}
                }
            }
        }
        track?.let {
            val subParams = JSONObject()
            subParams.putIfAbsent("position", "all_change")
            subParams.putIfAbsent("num", startCount)
            subParams.putIfAbsent("from_status", "start all")
            subParams.putIfAbsent("to_status", "pause all")
            it.trackWithFlags(
                "click_download_details_content",
                subParams
            )
        }
    }
}
