package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import analytics.PlayFirstFrameEvent
import android.content.Context
import android.view.TextureView
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import anim.LottieFiles
import base.InfoProxy
import app.InstallSourceUtil
import app.ToastUtil
import app.log.ClipboardDeeplinkManager
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.InfoTrackChanged
import com.bytedance.playerkit.player.event.InfoTrackWillChange
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.source.Track
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvFeedProviderImpl
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvHistoryInfoRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.humanReadable
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import app.unlock.LordeRexEpisodeVodUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.a0_2
import kotlinx.coroutines.launch
import lifecycle.isOwnerResumed
import app.pip.RemoteActionsInfo
import app.player.compose.PlayerControls
import playtime.PvDurationTracker
import app.unlock.stat.StringResources
import uikit.AppStrings
import uikit.AppTypography
import app.theme.ThemeColors

private fun PlayerControls.applySpeedOnStarted(model: PvLordeRexPlayerViewModel, isFreeVideo: MutableState<Boolean>, it: StateStarted) {
    controller.player()?.setSpeed(model.progressRatio)
    setFlag(isFreeVideo, false)
}

private fun onTrackWillChange(selectedTrack: MutableState<Track?>, it: InfoTrackWillChange) {
    setTrackState(selectedTrack, it.target)
}

private fun prepareCurrentPage(model: PvLordeRexPlayerViewModel, pagerState: PagerState, view: View, owner: LifecycleOwner, pip: PipController) {
    VolcEngineStrategy.setEnabled(1, true)
    model.checkWelfareTaskStatus()
    // Nothing is reported when the current page has no cached ad. Auto-play is decided inside the
    // report callback.
    model.getCachedAd(pagerState.currentPage)?.run {
        model.reportShowVodItem(view, this) {
            owner.shouldAutoPlay(pip)
        }
    }
}

private fun onPlaybackCompleted(model: PvLordeRexPlayerViewModel, controls: PlayerControls, it: StateCompleted) {
    // Looping is turned off here, and playback restarts whether or not it was set.
    if (model.isLooping) {
        model.isLooping = false
    }
    controls.controller.startPlayback()
}

private fun onTrackChanged(model: PvLordeRexPlayerViewModel, currentTrack: MutableState<Track?>, selectedTrack: MutableState<Track?>, it: InfoTrackChanged) {
    setCurrentTrack(currentTrack, it.current)
    // Seeds the selected track only when none is selected or no episode has played yet, so later
    // track changes don't overwrite an existing selection.
    if (getTrackState(selectedTrack) == null || model.playedEpisodeCount == 0) {
        setTrackState(selectedTrack, getCurrentTrack(currentTrack))
    }
}

/**
 * Playback may auto-start in PiP even when the owner isn't resumed.
 */
private fun LifecycleOwner.shouldAutoPlay(pip: PipController) = isOwnerResumed || pip.isInPipMode

private fun onProgressUpdate(progressText: MutableState<String>, it: InfoProgressUpdate) {
    // Progress text stays unchanged until the install source is resolved.
    if (!InstallSourceUtil.sourceResolved) return

    setTextValue(progressText, humanReadable(it.currentPosition) + "/" + humanReadable(it.duration))
}

private fun onBufferingStart(it: InfoBufferingStart) {
}

private fun createDisposableEffect(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose { }

private fun onBufferingEnd(it: InfoBufferingEnd) {
}

private fun resetModelState(model: PvLordeRexPlayerViewModel) = model.resetDismissState()

private fun PlayerControls.onPlaybackStalled(rawMode: Boolean, pip: PipController, context: Context, bitmapState: MutableState<ImageBitmap?>) {
    controller.player()?.let { player ->
        if (player.isPreparing || player.isBuffering) {
            // The frame is grabbed before stopping, so the cover shows the last displayed image.
            // It is null when the display view is not a TextureView.
            val bitmap = (videoView.displayView as? TextureView)?.getBitmap()?.asImageBitmap()
            setCoverBitmap(bitmapState, bitmap)

            controller.stopPlayback()
            // The PiP status is updated only in rawMode.
            if (rawMode) {
                pip.setStatus(
                    RemoteActionsInfo(
                        "播放缓冲超时",
                        buildRemoteActions(context, false)
                    )
                )
            }
        }
    }

    // The toast shows whether or not playback was stopped above, including when there is no
    // player.
    ToastUtil.showText(InfoProxy.getApplication().getString(AppStrings.playbackStalled))
}

private fun isFreeVideoEnter(state: MutableState<Boolean>) = state.value

@Composable
private fun BoxScope.LongPressedTip() {
    val compositionResult = rememberLottieComposition(
        LottieCompositionSpec.RawRes(LottieFiles.longPressedTip),
        imageAssetsFolder = "images"
    )

    Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // Int.MAX_VALUE iterations keep the tip animating for as long as it is shown.
        LottieAnimation(
            compositionResult.value,
            Modifier
                .size(24.dp)
                .graphicsLayer {
                    // Mirror the animation for right-to-left layouts
                    scaleX = if (isRtl) -1f else 1f
                },
            iterations = Int.MAX_VALUE
        )
        Spacer(Modifier.width(4.dp))

        Text(
            StringResources.getStringFromRes(AppStrings.longPressedTip),
            style = AppTypography.current().tipText().copy(color = ThemeColors.current().tipText())
        )
    }
}

private fun onPlaybackError(scope: CoroutineScope, showBoardState: MutableState<Boolean>, controls: PlayerControls, model: PvLordeRexPlayerViewModel, item: LordeRexEpisodeVodUI, owner: LifecycleOwner, pip: PipController, freeVideo: MutableState<Boolean>, errorState: StateError, playingIndex: Int) {
    // The board is shown only past index 1. The error code is read here so the coroutine receives
    // a plain value.
    if (playingIndex > 1) setFlagState(showBoardState, true)

    val errorCode = errorState.e.code
    scope.launch(a0_2.b()) {
        onPlaybackErrorBlock(errorCode, playingIndex, controls, model, item, owner, pip, showBoardState, freeVideo)
    }
}

private fun setFreeVideoEnter(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onPlayDurationReached(model: PvLordeRexPlayerViewModel, item: LordeRexEpisodeVodUI, playTime: Long) {
    model.lordeRexId = item.lordeRexId
    // The first-frame report and clipboard clear happen only for deep-link opens while the limited
    // discount is not shown.
    if (model.feedConfig.isOpenPlayByDeepLink && !model.isLimitedDiscountShown) {
        model.isAutoPlayEnabled = true
        ClipboardDeeplinkManager.autoClearOpenVideoClip()

        PlayFirstFrameEvent(model.feedConfig.contentId ?: "", model.feedConfig.contentExtra)
            .report(true)
    }

    model.reportSelectContentOnFirstFrame()
}

private fun getBooleanValue(state: MutableState<Boolean>) = state.value

private fun onPlayerEventReceived(durationTracker: PvDurationTracker, bitmapState: MutableState<ImageBitmap?>, it: Event) {
    PvDurationTracker.onEvent(durationTracker, it)
    // Every event reaches the duration tracker first. Only code 3004 clears the cover bitmap set
    // when playback stalls.
    if (it.code() == 3004) {
        setCoverBitmap(bitmapState, null)
    }
}

private fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onPlaybackStarted(model: PvLordeRexPlayerViewModel, item: LordeRexEpisodeVodUI, pagerState: PagerState, controls: PlayerControls, lastFreeTipPage: MutableIntState, it: StateStarted) {
    val realFirstUnlockPageIndex = model.getFirstUnlockPageIndex(item.lordeRexId)
    // Captured only while still -1, so later starts measure from the index seen on entry even if
    // the real one changes.
    if (model.firstUnlockPageIndex == -1) {
        model.firstUnlockPageIndex = realFirstUnlockPageIndex
    }
    val currentPage = pagerState.currentPage
    // Distance to the first paid page, e.g. firstUnlockPageIndex 10 on page 8 gives 2 (reported),
    // while page 7 gives 3 (not reported). A page past the paid index gives zero or less.
    val pagesToPaid = model.firstUnlockPageIndex - currentPage
    PvLOG.d(
        "idrama_ad_proxy",
        "LordeRexItem: real firstUnlockPageIndex: " + realFirstUnlockPageIndex + " \n enter firstUnlockPageIndex: " + model.firstUnlockPageIndex +
            " \n-- currentPage: " + currentPage + " \n-- \u8ddd\u79bb\u4ed8\u8d39\u8282\u70b9\uff1a " + pagesToPaid
    )
    // Report once per page when the paid episode is one or two pages ahead
    if (1 <= pagesToPaid && pagesToPaid < 3 && currentPage != readIntState(lastFreeTipPage)) {
        setIntState(lastFreeTipPage, currentPage)
        model.reportEvent("play_last_free", extra = item.statInfo.source)
    }
    PvHistoryInfoRepository.saveHistory(history = item.historyInfo)
    PvFeedProviderImpl.recordPlayedEpisode(item.lordeRexId, item.episodeId)
    // The key joins series and episode, e.g. series "12" and episode "3" give "12_3".
    model.startedEpisodeKeys.add(item.lordeRexId + "_" + item.episodeId)
    // Speed is reapplied on every start, so progressRatio carries across episodes.
    controls.controller.player()?.setSpeed(model.progressRatio)
}

private fun PvLordeRexPlayerViewModel.getItemCount() = episodeKeys.size
