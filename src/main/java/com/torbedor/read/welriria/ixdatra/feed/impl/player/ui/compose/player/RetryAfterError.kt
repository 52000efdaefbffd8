/*
 * Handles a player error. It first runs the download-task cleanup, then allows one automatic
 * retry. That retry shows buffering, logs the error, and reloads the same episode through the
 * model. If the reload reports failure, it raises the error page flag and logs that as well.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import app.player.compose.PlayerControls
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController

internal suspend fun retryAfterError(
    code: Int,
    retryCount: Int,
    controls: PlayerControls,
    model: PvLordeRexPlayerViewModel,
    episode: LordeRexEpisodeVodUI,
    owner: LifecycleOwner,
    pip: PipController,
    showError: MutableState<Boolean>,
    retrying: MutableState<Boolean>,
): Unit {
    // This runs before the count check, so the cleanup happens on every error, even ones that are
    // not retried.
    clearDownloadTaskIfNeed(episode, owner, pip, model, showError, retrying, code)
    // Counts of 0 or 1 go on to retry. A count of 2 returns here without reloading or setting the
    // error flag.
    if (retryCount > 1) return
    PvLOG.logDebug(
        "eva_player",
        "\u3010" + VolcScene.mapScene(1) + "\u3011\u3010LordeRexItem\u3011\u3010ErrorRetry\u3011\u7b2c$retryCount" +
                "\u6b21\u62a5\u9519\uff0ccode:$code\uff0c\u5f53\u524d\u8fdb\u5ea6\uff1a${controls.currentPosition},\u81ea\u52a8\u91cd\u8bd5"
    )
    // Buffering is shown while the reload is in progress.
    controls.setBuffering(true)
    val reason =
        "\u5267\u96c6\u64ad\u653e\u72b6\u6001\u51fa\u9519\uff0c\u81ea\u52a8\u91cd\u8bd5\uff0c\u5f53\u524d\u62a5\u9519\u6b21\u6570\uff1a$retryCount"
    // The reload uses the same series id and episode order. Only a failed result is acted on, and
    // a success leaves showError as it was.
    val fetchFailed = model.loadEpisode(episode.seriesId, episode.episodeOrder, reason = reason).isFailure
    if (fetchFailed) {
        // The error page is shown only after the automatic reload has failed.
        showError.value = true
        PvLOG.logError(
            "eva_player",
            "\u3010" + VolcScene.mapScene(1) + "\u3011\u3010LordeRexItem\u3011\u3010ErrorRetry\u3011\u7b2c$retryCount" +
                    "\u62a5\u9519\uff0c\u81ea\u52a8\u91cd\u8bd5\u83b7\u53d6\u5267\u96c6\u5931\u8d25\uff0c\u663e\u793a\u9519\u8bef\u9875\u9762",
        )
    }
}
