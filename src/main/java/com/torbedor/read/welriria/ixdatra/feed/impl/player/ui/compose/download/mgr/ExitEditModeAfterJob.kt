package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.mgr

import app.download.model.SelectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Waits for a still-running job to finish, then leaves edit mode.
suspend fun CoroutineScope.exitEditModeAfterJob(j: Job, state: SelectionState) {
    // If this coroutine is cancelled during join, it throws and edit mode stays on.
    if (j.isActive) j.join()
    state.exitEditMode()
}
