package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.mgr

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import app.request.LordeRexOption
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity

/**
 * A tap on a downloaded series publishes its id to selectedKeyFlow; this opens that series in the
 * player and clears the key, so the same series can be tapped again.
 */
@Composable
internal fun DownloadManagerSelectionDialog(model: PvDownloadManagerViewModel) {
    val context = LocalContext.current
    val key by model.selectedKeyFlow.collectAsState()
    LaunchedEffect(key) {
        val id = key ?: return@LaunchedEffect
        val series = model.downloadedUiListStateFlow.value.firstOrNull { it.series.id == id }?.series
        PvLordeRexEpisodesComposeActivity.start(context, LordeRexOption(id, data = series))
        model.selectedKeyFlow.value = null
    }
}
