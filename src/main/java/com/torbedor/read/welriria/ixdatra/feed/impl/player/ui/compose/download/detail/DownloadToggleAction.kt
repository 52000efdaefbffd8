/*
 * Handles a tap on one download row. In edit mode the tap flips the row's selection; otherwise it
 * pauses or resumes the row's task, depending on the task's current status. Pausing clears the
 * task on the calling thread and logs an event. Resuming runs on an IO coroutine through
 * showMobileDialogIfNeeded, whose callbacks log the popup, a cancel or a continue, then resume the
 * task in a second coroutine and log that. No events are logged when track is null.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import android.content.Context
import app.download.model.DownloadItem
import app.download.model.SelectionState
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.showMobileDialogIfNeeded
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implementing () -> Unit lets an instance be passed anywhere a plain click lambda is expected;
 * invoke only forwards to toggleDownload.
 */
internal class DownloadToggleAction(
    private val selectionState: SelectionState,
    private val item: DownloadItem,
    private val track: ViewTrack?,
    private val scope: CoroutineScope,
    private val context: Context,
    private val viewModel: PvDownloadDetailViewModel
) : () -> Unit {
    override fun invoke() {
        toggleDownload()
    }

    fun toggleDownload() {
        // In edit mode the tap changes selection only: the task is not touched and nothing is
        // tracked.
        if (selectionState.isEditMode) {
            item.setSelected(!item.isSelected())
        } else {
            // The status is read once, as the flow's current value. Any status other than the five
            // handled below falls to the empty else, and the tap does nothing.
            val status = item.task().statusFlow().value
            when (status) {
                PvIDownloadTask.PvStatus.PvINIT, PvIDownloadTask.PvStatus.WAITING, PvIDownloadTask.PvStatus.RUNNING -> {
                    // clear() runs before the event is built, so every task field logged below is
                    // read from the task after clearing.
                    item.task().clear()
                    // 埋点: 停止下载
                    track?.let {
                        val jsonObject = JSONObject()
                        jsonObject.putIfAbsent("position", "episode_task")
                        jsonObject.putIfAbsent("from_status", "start")
                        jsonObject.putIfAbsent("to_status", "pause")
                        jsonObject.putIfAbsent("duanju_id",item.task().taskName)
                        // Logged after clear(), so this is the status after that call rather than
                        // the status that chose this branch.
                        jsonObject.putIfAbsent("juji_name", item.task().status.toString())
                        jsonObject.putIfAbsent("duanju_name",item.task().url)
                        jsonObject.putIfAbsent("juji_id",item.task().fileName)
                        // 埋点
                        it.trackWithFlags("click_download_details_content", jsonObject)
                    }
                }
                PvIDownloadTask.PvStatus.SUSPENDED, PvIDownloadTask.PvStatus.ERROR -> {
                    // 开始/恢复下载
                    scope.launch(Dispatchers.IO) {
                        showMobileDialogIfNeeded(context) {
                            it.runFinal {
                                viewModel.trackPopWindow(track)
                            }
                            it.runAction {
                                viewModel.trackClick(track, "cancel")
                            }
                            // The task is resumed whether or not isChecked is set; only the
                            // "continue" click event depends on it being false.
                            it.runWithFlag { isChecked ->
                                if (!isChecked) {
                                    viewModel.trackClick(track, "continue")
                                }
                                // Resume runs in its own IO coroutine launched from the callback,
                                // so scope must still be active when the callback fires or the
                                // resume is never started.
                                scope.launch(Dispatchers.IO) {
                                    item.task().resume()
                                    // Inside this let, it is the tracker; it shadows the dialog
                                    // callback's it used on the lines above.
                                    track?.let {
                                        val jsonObject = JSONObject()
                                        jsonObject.putIfAbsent("position", "episode_task")
                                        jsonObject.putIfAbsent("from_status", "pause")
                                        jsonObject.putIfAbsent("to_status", "start")
                                        jsonObject.putIfAbsent("duanju_id",item.task().taskName)
                                        // Logged after resume(), so this is the
                                        // status after that call.
                                        jsonObject.putIfAbsent("juji_name", item.task().status.toString())
                                        jsonObject.putIfAbsent("duanju_name",item.task().url)
                                        jsonObject.putIfAbsent("juji_id",item.task().fileName)
                                        // 埋点
                                        it.trackWithFlags("click_download_details_content", jsonObject)
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
