package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import app.download.model.SelectionState
import kotlinx.coroutines.Job

/** Waits for a still running job to finish, then leaves edit mode. */
suspend fun awaitJobThenExitEditMode(job: Job, selectionState: SelectionState) {
    if (job.isActive) {
        job.join()
    }
    // Reached only after the job ends; cancelling the caller mid-join skips this.
    selectionState.exitEditMode()
}
