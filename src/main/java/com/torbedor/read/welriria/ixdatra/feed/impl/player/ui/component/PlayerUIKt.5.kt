package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.cache.key.CacheKeys
import com.ss.ttvideoengine.DataLoaderHelper
import com.ss.ttvideoengine.TTVideoEngine
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvScreenTextManager
import app.interaction.InteractionCenter
import java.text.DecimalFormat
import app.ctx.NotifyProvider
import app.player.compose.PlayerControls
import res.AnimationIds
import res.DrawableRes2
import app.countdown.ScreenTextCue
import app.unlock.LordeRexEpisodeVodUI
import vod.observeEpisodeStatus
import vod.observeStatus

private val decimalFormat: DecimalFormat = DecimalFormat()

@Composable
fun rememberScreenTextCues(item: LordeRexEpisodeVodUI, episodeIndex: Int): List<ScreenTextCue> {
    val cueItems = remember { mutableStateOf(emptyList<ScreenTextCue>()) }
    val context = LocalContext.current
    val shortId = item.lordeRexId
    // Restarts when item or episodeIndex changes, cancelling a load still running for the previous
    // pair.
    LaunchedEffect(
        item,
        episodeIndex
    ) {
        // Keyed by languageId, so a later entry with the same id replaces an earlier one. Entries
        // with no url or no cues are left out.
        val tracks = LinkedHashMap<Int, List<ScreenTextCue>>()
        item.episode.screenTextInfos?.forEach { info ->
            val id = info.languageId
            val url = info.url
            if (!url.isNullOrEmpty()) {
                val cues = PvScreenTextManager.instance.loadScreenText(url)
                if (cues.isNotEmpty()) {
                    tracks[id] = cues
                }
            }
        }

        // A nonzero episodeIndex is used directly as the language id. Otherwise the first two
        // characters of lordeRexId are parsed as an int, and only if that fails is the first
        // screenTextInfos entry matching the current locale used, by exact language or prefix. 0
        // means no track was chosen.
        val targetLanguageId = when {
            episodeIndex != 0 -> episodeIndex
            else -> shortId.take(2).toIntOrNull() ?: run {
                val currentLocale = LanguageHelper.currentLocale(context)
                val match = item.episode.screenTextInfos?.firstOrNull {
                    it.language == currentLocale.language || it.language?.startsWith(currentLocale.language) == true
                }
                match?.languageId ?: 0
            }
        }

        // Id 0 always clears the cues, even if tracks holds an entry under 0.
        if (targetLanguageId == 0) {
            cueItems.value = emptyList()
        } else {
            if (tracks.containsKey(targetLanguageId)) {
                cueItems.value = tracks[targetLanguageId] ?: emptyList()
            } else {
                // 回退：已加载的字幕中没有该语言时，直接加载该语言的字幕
                val track = item.episode.screenTextInfos?.firstOrNull { it.languageId == targetLanguageId }
                if (!track?.url.isNullOrEmpty() == true) {
                    cueItems.value = PvScreenTextManager.instance.loadScreenText(track?.url!!)
                } else {
                    cueItems.value = emptyList()
                }
            }
        }
    }
    // The first composition returns an empty list. The effect's state write later triggers
    // recomposition with the loaded cues.
    return cueItems.value
}

@Composable
fun PvLordeRex.collectStatusState(): State<InteractionCenter.CollectStatus> {
    val flow = observeStatus(this)
    // The default value is shown until the flow first emits.
    return flow.collectAsState(initial = InteractionCenter.defaults.collectStatus())
}

@Composable
fun PvLordeRex.episodeLikeStatusState(
    episodeIndex: Int
): State<InteractionCenter.EpisodeLikeStatus> {
    val flow = observeEpisodeStatus(this, episodeIndex)
    return flow.collectAsState(initial = InteractionCenter.defaults.episodeLikeStatus())
}

/**
 * The when has no else, so a new Status subtype needs a branch here and in the three helpers
 * below.
 */
private fun InteractionCenter.Status.anim(): Int {
    return when (this) {
        is InteractionCenter.CollectStatus -> AnimationIds.collect
        is InteractionCenter.EpisodeLikeStatus -> AnimationIds.like
    }
}

private fun InteractionCenter.Status.icon(): Int {
    return when (this) {
        is InteractionCenter.CollectStatus -> if (status) DrawableRes2.collectSelected else DrawableRes2.collectUnselected
        is InteractionCenter.EpisodeLikeStatus -> if (status) DrawableRes2.likeSelected else DrawableRes2.likeUnselected
    }
}

private fun InteractionCenter.Status.count(): Int {
    return when (this) {
        is InteractionCenter.CollectStatus -> count
        is InteractionCenter.EpisodeLikeStatus -> count
    }
}

private fun InteractionCenter.Status.status(): Boolean {
    return when (this) {
        is InteractionCenter.CollectStatus -> status
        is InteractionCenter.EpisodeLikeStatus -> status
    }
}

/**
 * Takes milliseconds and drops the sub-second remainder. Minutes are not capped: 125_000 gives
 * "02:05" and 3_600_000 gives "60:00".
 */
fun formatDuration(value: Long): String {
    val totalSeconds = value / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return String.format("%02d:%02d", minutes, seconds)
}

/**
 * Pauses only when a provider exists and reports permission. Playback then restarts when the
 * provider's resume callback runs. Otherwise nothing happens.
 */
private fun pauseForAction(player: PlayerControls) {
    val provider = NotifyProvider.holder.obtain()
    val hasPermission = provider?.hasNotifyPermission() ?: false
    if (hasPermission) {
        player.controller.pausePlayback()
        provider?.runOnResume {
            resumePlayback(player)
        }
    }
}

private fun resumePlayback(player: PlayerControls) {
    player.controller.startPlayback()
}

private fun clearItemCache(url: String) {
    PvLOG.logDebug("eva_player", "【clearItemCache】$url")
    TTVideoEngine.removeCacheFile(url, DataLoaderHelper.CacheFileType.Cache)
}

// Removes the cached video files of every definition of the episode, or of the episode itself
private fun clearEpisodeCache(item: LordeRexEpisodeVodUI) {
    if (!item.episode.videoInfos.isNullOrEmpty()) {
        item.episode.videoInfos?.forEach { info ->
            clearItemCache(
                CacheKeys.definitionKey(info.videoId, item.lordeRexId, item.episodeId, info.definition, info.codec)
            )
        }
    } else {
        clearItemCache(CacheKeys.episodeKey(item.videoId, item.lordeRexId, item.episodeId))
    }
}
