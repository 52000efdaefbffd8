package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.util.Log
import android.view.View
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import app.AppLaunchInfo
import app.ctx.NotifyProvider
import app.flowstate.ImmerseState
import app.player.compose.PlayerControls
import app.unlock.LordeRexEpisodeVodUI
import permission.PermissionManager
import com.bytedance.playerkit.player.source.Subtitle
import com.bytedance.playerkit.player.source.Track
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.togglePlayback
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController

/**
 * ARGB alpha 0x59 is 89/255, about 35% opaque black.
 */
private val scrimBlack = Color(0x59000000)
/**
 * Alpha 0xD9 is 217/255, about 85% opaque white.
 */
private val translucentWhite = Color(0xD9FFFFFF)

/** Tap, double-tap, press and long-press handling on the player surface. */
private suspend fun PointerInputScope.detectPlayerGestures(
    immerseState: ImmerseState,
    controls: PlayerControls,
    interactionViewModel: PvLordeRexPlayerViewModel,
    actionView: View,
    currentEpisode: LordeRexEpisodeVodUI
) {
    detectTapGestures(
        onDoubleTap = { offset ->
            val player = controls.controller.player()
            if ((player != null && player.isPlaying) || !immerseState.isImmerse) {
                immerseState.scheduleEnterImmerse()
            }
            val isCurrentlyPlaying = controls.togglePlayback()
            interactionViewModel.reportPlayPauseClick(actionView, currentEpisode, isCurrentlyPlaying)
        },
        onLongPress = { offset ->
            val player = controls.controller.player()
            if (player != null && player.isPlaying && player.speed < 1.5f) {
                controls.setPlaying(true)
                if (!immerseState.isImmerse) immerseState.scheduleEnterImmerse()
                interactionViewModel.clickSpeedOption(actionView, currentEpisode)
            }
        },
        onPress = { offset ->
            awaitRelease()
            if (controls.isPlaying()) {
                // onPress runs on every press, taps and long presses included. After release it
                // calls setPlaying(false) whenever isPlaying() is true, so the setPlaying(true)
                // from a long press ends when the finger lifts.
                controls.setPlaying(false)
                if (!immerseState.isImmerse) immerseState.scheduleEnterImmerse()
            }
        },
        onTap = { offset ->
            if (!controls.isPlaying()) {
                // Taps act only when isPlaying() is false. Already-immersive state is rescheduled,
                // otherwise immersion is entered at once.
                if (immerseState.isImmerse) immerseState.scheduleEnterImmerse() else immerseState.enterImmerse()
                // isImmerse is read after the call above, not before it.
                interactionViewModel.reportFullScreenClick(actionView, currentEpisode, immerseState.isImmerse)
            }
        })
}
private fun setSubtitleList(state: MutableState<List<Subtitle>>, list: List<Subtitle>) { state.value = list }
private fun readSubtitleList(state: MutableState<List<Subtitle>>): List<Subtitle> = state.value
private fun setPendingSubtitle(state: MutableState<Subtitle?>, subtitle: Subtitle?) { state.value = subtitle }
private fun readCoverBitmap(state: MutableState<androidx.compose.ui.graphics.ImageBitmap?>): androidx.compose.ui.graphics.ImageBitmap? = state.value
private fun setCoverBitmap(state: MutableState<androidx.compose.ui.graphics.ImageBitmap?>, bitmap: androidx.compose.ui.graphics.ImageBitmap?) { state.value = bitmap }
private fun readSelectedSubtitle(state: MutableState<Subtitle?>): Subtitle? = state.value
private fun readCurrentSubtitle(state: MutableState<Subtitle?>): Subtitle? = state.value
private fun readTrackList(state: MutableState<List<Track>>): List<Track> = state.value
private fun setTrackList(state: MutableState<List<Track>>, list: List<Track>) { state.value = list }
private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlagState(state: MutableState<Boolean>): Boolean = state.value
private fun readToggleState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Only the unlock dialog is hidden here.
 */
private fun hideControls(viewModel: PvLordeRexPlayerViewModel) {
    viewModel.setUnlockDialogVisible(false)
}

private fun dismissOverlay(viewModel: PvLordeRexPlayerViewModel) {
    viewModel.setShowingCover(false)
}

private fun dismissAddFavorite(viewModel: PvLordeRexPlayerViewModel) {
    viewModel.setShowAddFavorite(false)
}

/** Registers the notification permission callback, then re-evaluates the auth dialog. */
private fun initNotificationDialog(
    viewModel: PvLordeRexPlayerViewModel,
    showNotificationReward: MutableState<Boolean>,
    pagerState: PagerState,
    isTaskCompleted: Boolean,
    hasPermission: Boolean,
    showNotificationAuthDialog: MutableState<Boolean>,
    showRetainDialog: MutableState<Boolean>
  ) {
    // The callback is registered before the dialog check. Only a grant claims the reward, and a
    // denial does nothing.
    NotifyProvider.holder.instance?.onPermissionResult { granted ->
        if (granted) {
            viewModel.claimNotificationReward { rewarded ->
                showGiftReward(showNotificationReward, viewModel, pagerState, rewarded)
            }
        }
    }
    checkNotificationDialog(isTaskCompleted, hasPermission, showNotificationAuthDialog)
    updateFlag(showRetainDialog, false)
}

/** Shows the notification auth dialog only when the AB test is on and notifications are neither enabled nor shown in the last 24h. */
private fun checkNotificationDialog(
    isTaskCompleted: Boolean,
    hasPermission: Boolean,
    showNotificationAuthDialog: MutableState<Boolean>
) {
    // The == true comparisons turn a missing instance into false, which makes the dialog eligible
    // rather than blocking it.
    val isNotifyEnabled = NotifyProvider.holder.instance?.isNotifyEnabled == true
    val isPermissionGranted = PermissionManager.holder.instance?.isGranted(AppLaunchInfo.current()) == true
    val remember = PvLordeRexPlayerViewModel.PvIxdaTraRemember
    val hasShownIn24h = remember.hasShownNotificationAuthDialogIn24h()
    val abTest = PvABTest.PlayerExitRetainAuthDialog
    // Any value other than the string "1", null included, leaves the dialog off.
    val isAbEnabled = abTest.getCurrentValue() == "1"
    Log.e("PvWelfareRepo",
        "shouldShowNotificationDialog2 ab:" + abTest.getCurrentValue() + ",isTaskCompleted:" + isTaskCompleted + ",hasPermission:" +
            hasPermission + ",PvLordeRexPlayerViewModel.PvIxdaTraRemember.hasShownNotificationAuthDialogIn24h():" +
            remember.hasShownNotificationAuthDialogIn24h())
    // All four must hold, including the permission not being granted. isTaskCompleted and
    // hasPermission only feed the log above and never affect visibility.
    setVisibleFlag(showNotificationAuthDialog, isAbEnabled && !isNotifyEnabled && !isPermissionGranted && !hasShownIn24h)
}

private fun reportPlayStay(
    viewModel: PvLordeRexPlayerViewModel,
    currentEpisode: LordeRexEpisodeVodUI,
    actionView: View,
    pipController: PipController,
    currentTrack2: MutableState<Track?>,
    startTime: Long,
    endTime: Long,
    stayDuration: Long
) {
    PvLOG.logDebug("eva_player", "【${VolcScene.mapScene(1)}】【时长】: startTime=$startTime, endTime=$endTime, stayTime=$stayDuration")
    // Watch time is credited per lordeRexId before the report is sent.
    viewModel.addWatchTime(currentEpisode.lordeRexId, stayDuration)
    // Quality is null when no track is selected. The mode is read at report time, so leaving
    // picture-in-picture earlier still logs "play".
    viewModel.reportPlayTime(actionView, currentEpisode, startTime, endTime, stayDuration, getCurrentTrack2(currentTrack2)?.quality?.qualityRes, if (pipController.isInPipMode()) "pip" else "play")
}

/** Moves the pager to [page], animated or immediately. */
suspend fun PagerState.scrollToEpisode(msg: String, page: Int, anim: Boolean = false) {
    // Pages are zero-based, so page 0 is logged as episode 1.
    PvLOG.logDebug("eva_player", "【${VolcScene.mapScene(1)}】【切换剧集】" + msg + " -> " + (page + 1))
    if (anim) {
        animateScrollToPage(page)
    } else {
        scrollToPage(page)
    }
}

private fun writeToggleState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setDisplayedSubtitle(state: MutableState<Subtitle?>, subtitle: Subtitle?) { state.value = subtitle }
