/*
 * Shows playback debug text. One composable turns a PlaybackTracker's state into a multi-line
 * readout of cache size, render type, player state, timings, speed and buffering. Another watches
 * the download provider's episode list and shows the matching task's status, plus speed and
 * progress while running. formatSize renders byte counts for both. DownloadTaskCollector writes
 * the matched task into remembered state, so the inner composable recomposes when the match
 * changes.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import analytics.PlaybackTracker
import app.model.DownloadTaskInfo
import app.theme.AppTypography2
import app.theme.ThemeColors
import app.unlock.LordeRexEpisodeVodUI
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import download.provider.DownloadProviderHelper
import java.text.DecimalFormat

@Composable
fun DebugForPlayer(talreVex: PlaybackTracker) {
    val playbackState = talreVex.state
    // trimIndent strips the shared leading indentation so every label starts at column zero. The
    // videoView is shown only by its hash code, which tells view instances apart.
    Text(
        """
            videoView：${talreVex.playerState.videoView.hashCode()}
            key：${talreVex.mediaId}
            缓存大小：${formatSize(playbackState.cachedBytes)}
            PlayerRenderType：${playbackState.renderType}
            PvPlayerState：${Player.mapState(playbackState.playerState)}
            首帧耗时：${playbackState.playDuration}ms
            Prepare耗时：${playbackState.prepareDuration}ms
            PvSpeed：${playbackState.speed}倍
            Buffering：${playbackState.describeBuffering()}
        """.trimIndent(),
        modifier = Modifier
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
            .background(ThemeColors.c().k()),
        color = ThemeColors.c().z(),
        style = AppTypography2.c().i()
    )
}

private fun analytics.PlaybackState.describeBuffering(): String {
    // Puts the buffering cost and the type, stage and reason codes on one line, with
    // InfoBufferingStart mapping each code to text.
    return "cost:${bufferDuration}ms｜type[${InfoBufferingStart.mapBufferingType(bufferingType)}]," +
            "stage[${InfoBufferingStart.mapBufferingStage(bufferingStage)}],reason[${InfoBufferingStart.mapBufferingReason(bufferingReason)}]"
}

@Composable
fun DebugForPlayerDownload(item: LordeRexEpisodeVodUI) {
    // Starts as null and stays null until the collector finds a matching task.
    val downloadTask = remember { mutableStateOf<DownloadTaskInfo?>(null) }
    // Keyed on Unit, so collection starts once on entering composition and is cancelled on
    // leaving, and a new item does not restart it. With no provider or a null flow, nothing is
    // collected.
    LaunchedEffect(Unit) {
        DownloadProviderHelper.getDownloadProvider()?.observeEpisodes()?.collect(
            DownloadTaskCollector(item, downloadTask))
    }
    DebugForPlayerDownloadTask(downloadTask.value)
}

@Composable
private fun DebugForPlayerDownloadTask(downloadTaskFlow: DownloadTaskInfo?) {
    // Nothing is drawn until a task is matched.
    val downloadTask = downloadTaskFlow ?: return
    val status = downloadTask.statusFlow().collectAsState()
    val progress = downloadTask.progressFlow().collectAsState()
    // Speed and sizes appear only while RUNNING; any other status is shown alone.
    val downloadText = if (status.value == PvIDownloadTask.PvStatus.RUNNING) {
        val speed = formatSize(progress.value.downloadSpeed)
        val downloadedSize = formatSize(progress.value.downloadedSize)
        val totalSize = formatSize(progress.value.totalSize)
        "当前集的下载状态：${status.value} 速度：$speed/s 进度：$downloadedSize/$totalSize"
    } else {
        "当前集的下载状态：${status.value}"
    }
    Text(
        text = downloadText,
        color = ThemeColors.c().G(),
        style = AppTypography2.c().t(),
    )
}

fun formatSize(size: Long): String {
    // For example, 1536 bytes gives kb 1.5 and returns "1.5KB", 2621440 gives "2.5MB", and 500, 0
    // or any negative size falls through to plain bytes. The "#.#" pattern keeps at most one
    // decimal.
    val (mb, kb) = size / 1048576.0 to size / 1024.0
    return when {
        mb >= 1 -> "${DecimalFormat("#.#").format(mb)}MB"
        kb >= 1 -> "${DecimalFormat("#.#").format(kb)}KB"
        else -> "${size}B"
    }
}
