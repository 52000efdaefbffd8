package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.os.Build
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.VideoPlayer
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.dialog.trackPopWindow
import app.ctx.NotifyProvider
import app.ctx.PendingScene
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import modifiers.clickableDefault
import permission.PermissionManager
import app.player.compose.PlayerControls
import app.player.compose.PlayerEventRegistry
import playtime.PvDurationTracker
import app.unlock.LordeRexEpisodeVodUI
import app.theme.ColorRes
import track.viewTrack

private val translucentBlack = Color(0x59000000)

@Composable
private fun BoxScope.Player(
    playerControls: PlayerControls,
    episode: LordeRexEpisodeVodUI,
    pvLordeRexPlayerViewModel: PvLordeRexPlayerViewModel,
    onEvent: PlayerEventRegistry.() -> Unit = {},
) {
    val currentView = LocalView.current
    val currentImmerseState = immerseState()
    val isInPipMode = pipStateLocal.current.isInPipMode()
    val density = LocalDensity.current
    val bottomSystemBarInset = density.run { WindowInsets.navigationBars.getBottom(this).toDp() }

    // Outside picture-in-picture this is 53dp plus the navigation bar inset, so a 48dp inset gives
    // 101dp. In picture-in-picture it is 0dp, which drops the spacer and the button offset.
    val lockCenterOffset = if (isInPipMode) 0.dp else 53.dp + bottomSystemBarInset
    // The picture-in-picture content is composed only on API 31 and above.
    if (Build.VERSION.SDK_INT >= 31) {
        PipPlayerContent(playerControls)
    }
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                VideoPlayer(
                    VolcScene.mapScene(1),
                    playerControls,
                    episode,
                    pvLordeRexPlayerViewModel.getTotalEpisodes(),
                    onEvent,
                    currentImmerseState.isImmerse(),
                    pvLordeRexPlayerViewModel.getSeriesInfoMap()[episode.lordeRexId],
                )
            }
            // Keeps the player clear of the navigation bar outside picture-in-picture
            Spacer(modifier = Modifier.fillMaxWidth().height(lockCenterOffset).background(Color.Black))
        }

        // This box is drawn after the video column, so it sits on top and receives pointer input
        // across the whole player area. The play button comes after it, so the button stays above
        // this layer.
        Box(modifier = Modifier.fillMaxSize().pointerInput(Unit) {
            awaitBlockUpwardScroll(this, currentImmerseState, playerControls, pvLordeRexPlayerViewModel, currentView, episode)
        })

        if (!currentImmerseState.isImmerse() && !playerControls.isPlaying()) {
            // The bottom padding matches the spacer height, which lifts the button's center toward
            // the middle of the video area.
            Box(modifier = Modifier.align(Alignment.Center)
                    .padding(bottom = lockCenterOffset)
                    .size(100.dp)
                    .background(colorResource(ColorRes.playButtonBackground))
                    .clickableDefault {
                        onCenterButtonClick(playerControls, currentImmerseState, pvLordeRexPlayerViewModel, currentView, episode)
                    })
        }
    }
}

private fun onPlayerStateCompleted(
    model: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    controller: PlayerControls,
    view: View,
    scope: CoroutineScope,
    event: StateCompleted,
) {
    // The pending flag is cleared before the last-page check, so it is also cleared when the last
    // episode replays.
    if (model.isPlayEndPending()) {
        model.setPlayEndPending(false)
    }
    // The last page replays instead of moving on
    if (pagerState.pageCount == pagerState.currentPage + 1) {
        controller.controller.startPlayback()
        return
    }
    if (model.isMuted2()) {
        model.setMuted2(false)
    }
    if (model.isSubscribed2()) {
        model.setMuted(false)
        model.clickSpeedWindowContent(view, "关闭")
    }
    if (model.isRenewing()) {
        model.setPipVisible(false)
        model.clickCcWindowContent(view, "关闭")
    }
    if (model.isPanelWindowShow()) {
        model.setPanelWindowShow(false)
        model.clickPanelWindowContent(view, "关闭")
    }
    if (model.isShowingCoverEnabled()) {
        model.setShowingCover(false)
        model.clickCoverWindowContent(view, "关闭")
    }
    // The end-of-playback effect is suspending, so it runs in the caller's scope rather than
    // inline.
    scope.launch {
        model.playbackEndEffect(pagerState)
    }
}

private fun clearPendingFlag(observeTimer: MutableState<Boolean>) {
    updateFlag(observeTimer, false)
}


fun setCoverBitmap2(imageBitmap: MutableState<ImageBitmap?>, bitDrawable: ImageBitmap?) {
    setCoverBitmap(imageBitmap, bitDrawable)
}
private fun onProgressUpdate(
    episode: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    tracker: PvDurationTracker,
    enterRechargePageShow: MutableState<Boolean>,
    event: InfoProgressUpdate,
) {
    // This is updated on every progress tick, so it always holds the episode most recently
    // reporting progress.
    PvLordeRexPlayerViewModel.currentEpisode = episode
    if (!model.isVipUnlockEnabled()) {
        model.bindPlayTracker(tracker)
    }

    // Within the last 10 seconds the next episode is unlocked once; the flag re-arms earlier in playback
    if (getBooleanState(enterRechargePageShow)) {
        // An unknown duration of 0 is skipped. Example: with a duration of 60000 and a position of
        // 52000, the remaining 8000 is under 10000, so the unlock fires once and the flag is
        // cleared.
        if (event.duration > 0 && event.duration - event.currentPosition < 10000L) {
            setBooleanState2(enterRechargePageShow, false)
            // The key targets the next episode by order. If that entry is missing or not an
            // episode, no unlock is attempted.
            val key = PvLordeRexPlayerViewModel.buildEpisodeKey(episode.lordeRexId, episode.episodeOrder + 1)
            (model.extraParams[key] as? LordeRexEpisodeVodUI)?.let {
                model.unlockLordeRexEpisodeIfNeed(it, "finished_soon")
            }
        }
    } else if (event.duration > 0 && event.duration - event.currentPosition > 10000L) {
        setBooleanState2(enterRechargePageShow, true)
    }

    // This runs in the view model's scope, so it is tied to the view model's lifetime rather than
    // the composition's.
    model.viewModelScope.launch {
        model.onProgressEffect(event)
    }
}

private fun onUnlockClick(
    view: View,
    model: PvLordeRexPlayerViewModel,
    enterRechargePageShow: MutableState<Boolean>,
    pagerState: PagerState,
    isSmdAdInitialized: Boolean,
    adLoadFailedFallbackToAllAudio: Boolean,
    isNotificationPermissionHolding: MutableState<Boolean>,
    isNavigatingToRecharge: MutableState<Boolean>,
) {
    val notifyImpl = NotifyProvider.getInstance()
    val permissionHelper = PermissionManager.getInstance()
    // The scene is set before either branch runs, so both paths see it.
    PendingScene.instance.setScene("未解锁集退出挽留")
    // A null provider takes the else branch and passes null into the callback. A null permission
    // manager makes both branches do nothing.
    if (notifyImpl?.isPlayed() == true) {
        permissionHelper?.onPermissionGranted()
    } else {
        permissionHelper?.setPermissionCallback(NotificationPermissionCallback(view,
                                                                               notifyImpl,
                                                                               model,
                                                                               enterRechargePageShow,
                                                                               pagerState,
                                                                               isSmdAdInitialized,
                                                                               adLoadFailedFallbackToAllAudio,
                                                                               isNotificationPermissionHolding,
                                                                               isNavigatingToRecharge))
        // The system popup is tracked only on the path that registers the callback.
        trackPopWindow(view, view.viewTrack, "系统弹窗")
    }
}
