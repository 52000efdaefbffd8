/*
 * Renders one play as a PreviewPlayCard when Content is composed, passing the view model, the play
 * and both callbacks through unchanged.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.compose.runtime.Composable
import app.zenrario.ZenraRioLocalIxdaTra
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvHomeContentViewModel

internal class PlayCardContentLambda(
    private val model: PvHomeContentViewModel,
    private val play: ZenraRioLocalIxdaTra,
    private val onReplay: () -> Unit,
    private val onStatusChanged: (ZenraRioLocalIxdaTra, PvPreviewPlayStatus) -> Unit
) {
    @Composable
    fun Content() {
        // onReplay takes no arguments here, so any index or play it needs must already be captured
        // by its creator.
        PreviewPlayCard(
            model = model,
            ixdaTra = play,
            onReplay = onReplay,
            onStatusChanged = onStatusChanged,
        )
    }
}
