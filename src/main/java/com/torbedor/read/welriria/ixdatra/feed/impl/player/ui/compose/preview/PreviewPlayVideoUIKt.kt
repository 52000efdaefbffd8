/*
 * Shows a full-screen preview of a series' first episode with a tap-to-pause player, a progress
 * bar, a back icon and, near the end of playback, a tip for reserving the series.
 * PreviewPlayVideoScreen checks the option and builds the episode model. PreviewPlayItem owns the
 * player state and the error, completion and tip flags, and turns player events into updates of
 * those flags. Player draws the video surface with a gesture layer on top, and ReminderTip draws
 * the tip card. Progress events set showReminderTip; closing the tip sets isTipClosed, which a
 * pause event or the progress bar's callback clears again.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import app.player.compose.PlayerControls
import app.player.compose.PlayerEventRegistry
import playtime.PvDurationTracker
import previewplay.PreviewPlayViewModel
import app.request.LordeRexOption
import app.zenrario.ZenraRioLocalIxdaTra as BidMetadata
import app.unlock.stat.StringResources
import app.theme.AppTypography2
import theme.R
import app.theme.ThemeColors
import app.ToastUtil
import app.track.ViewTrack
import app.unlock.LordeRexEpisodeVodUI
import app.theme.EvaTheme
import app.ui.EvaImageCover
import ui.clickableDefault
import base.R as BaseR

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcEngineStrategy
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerView
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.playerViewProgressBar
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.Watermark
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.PlayerMask
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.EpisodesCover
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.rememberPlayerState
import app.player.compose.ProgressSliderState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component.togglePlayback
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import app.flowstate.ImmerseState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.utils.PvPreviewHelper

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 预约短剧预览播放 UI
 * Preview playback UI for reserved short plays
 */
@Composable
fun PreviewPlayVideoScreen(
    viewTrack: ViewTrack? = null,
    params: JSONObject? = null,
    option: LordeRexOption?,
    viewModel: PreviewPlayViewModel = viewModel(),
    onBack: () -> Unit,
    bid: BidMetadata? = null,
    onReserve: () -> Unit = {},
    onTipClick: (String) -> Unit = {}
) {
    // A null option, null data or an empty episode list each show the error state and return
    // early. The first() call below depends on this check, because first() throws on an empty
    // list.
    val lordeRex = option?.data
    if (lordeRex == null || lordeRex.episodes.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize()) {
            StateError { }
        }
        return
    }

    // Preview plays the first episode of the series
    val vodUi = remember(option) {
        // Keyed on option, so the model is rebuilt only when a different option instance arrives.
        // copy(canPlay = true) makes the first episode playable whatever its stored flag says.
        LordeRexEpisodeVodUI(
            lordeRex,
            lordeRex.episodes.first().copy(canPlay = true),
            VolcScene.mapScene(7)
        )
    }

    EvaTheme {
        // onBack is passed on as onClick, which only the back icon uses.
        PreviewPlayItem(
            viewTrack = viewTrack,
            params = params,
            vodUi = vodUi,
            viewModel = viewModel,
            onClick = onBack,
            bid = bid,
            onReserve = onReserve,
            onTipClick = onTipClick
        )
    }
}

@Composable
private fun PreviewPlayItem(
    viewTrack: ViewTrack? = null,
    params: JSONObject? = null,
    vodUi: LordeRexEpisodeVodUI,
    viewModel: PreviewPlayViewModel,
    onClick: () -> Unit,
    bid: BidMetadata? = null,
    onReserve: () -> Unit = {},
    onTipClick: (String) -> Unit = {},
) {
    val view = LocalView.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The factory lambda asks the view model for the player view for this context and returns it
    // as its last expression. The hash code is logged so that a binding can be matched with later
    // player logs.
    val eventPlayerState = rememberPlayerState {
        val videoView = viewModel.getPlayerState(context)
        PvLOG.logDebug(
            "eva_player",
            "【${VolcScene.mapScene(7)}】【PreviewPlayItem】【videoView】PlayerState绑定 ${videoView.hashCode()}"
        )
        videoView
    }
    val progressState = remember { ProgressSliderState() }
    // Remembered for the composition's lifetime. Its callback only logs the start, end and stay
    // time it reports. Player events are fed to it in onAnyEvent, and it is paused in the resume
    // effect's onPauseOrDispose.
    val dyDurationTracker = remember {
        PvDurationTracker(VolcScene.mapScene(7)) { start, end, duration ->
            PvLOG.logDebug(
                "eva_player",
                "【${VolcScene.mapScene(7)}】【时长】: startTime=$start, endTime=$end, stayTime=$duration"
            )
        }
    }
    // 加载失败的状态
    val isError = remember {
        // Switches the Box between StateError and the player stack. onError sets it, and the retry
        // callback clears it.
        mutableStateOf(false)
    }

    // 生命周期管理
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Runs on every ON_RESUME, so the strategy for scene 7 is enabled again each time the
        // screen comes back.
        VolcEngineStrategy.setEnabled(7, true)
    }

    // The resume effect below sets the flag back to false on each resume, so after a resume the
    // screen is no longer marked full screen.
    LifecycleEventEffect(Lifecycle.Event.ON_CREATE) {
        eventPlayerState.setFullScreen(true)
    }

    LifecycleResumeEffect(LocalLifecycleOwner.current.lifecycle) {
        eventPlayerState.setFullScreen(false)
        val player = eventPlayerState.controller.player()
        // The player can still be null at resume, in which case the call is skipped. Subtitles are
        // on when the stored order for this series is anything other than 0.
        player?.setSubtitleEnabled(PvLordeRexPlayerViewModel.getOrderOrDefault(vodUi.seriesId) != 0)

        onPauseOrDispose {
            // Pausing the tracker when the lifecycle pauses or the effect leaves composition stops
            // background time from being counted as stay time.
            dyDurationTracker.pause()
        }
    }

    DisposableEffect(vodUi) {
        val videoListener = object : VideoView.VideoViewListener.Adapter() {}
        eventPlayerState.videoView.addVideoViewListener(videoListener)
        onDispose {
            eventPlayerState.videoView.removeVideoViewListener(videoListener)
        }
    }

    // 预约的弹窗
    val showReminderTip = remember {
        // Recomputed on every progress update rather than latched. The tip therefore hides again
        // when the remaining time grows past the threshold, for example after seeking back.
        mutableStateOf(false)
    }
    // Set once the user closed the tip; reset on pause or seek
    val isTipClosed = remember {
        // While true, progress updates cannot show the tip, even inside the last five seconds.
        mutableStateOf(false)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        EpisodesCover(vodUi, contentScale = ContentScale.Fit)
        // Entering immersion is scheduled on start and on completion and cancelled on pause. Its
        // isImmerse value is passed to Player.
        val playerImmerse = remember { ImmerseState() }
        // 是否播放完成
        val isCompleted = remember {
            // Set when playback completes and cleared when buffering starts, such as on a replay
            // or a seek.
            mutableStateOf(false)
        }
        if (isError.value) {
            // Clearing the flag recomposes the Box into the player branch, so the player stack is
            // composed again as a retry.
            StateError {
                scope.launch {
                    isError.value = false
                }
            }
        } else {
            Player(
                eventPlayerState = eventPlayerState,
                vodUi = vodUi,
                immersive = playerImmerse.isImmerse,
                listenerBuilder = {
                    onDetached {
                        // When the player detaches while still preparing or buffering, playback is
                        // stopped so that loading does not continue. The timeout toast is shown
                        // whether or not the player was stopped.
                        val player = eventPlayerState.controller.player()
                        if (player != null && (player.isPreparing || player.isBuffering)) {
                            eventPlayerState.controller.stopPlayback()
                        }
                        ToastUtil.showText(
                            StringResources.getStringFromRes(
                                R.string.play_timeout_tip
                            )
                        )
                    }
                    onError { _, _ ->
                        isError.value = true
                    }
                    onAnyEvent {
                        // Every player event goes to the tracker first. The call sits inside
                        // PvDurationTracker.run so that dispatchEvent resolves in that object's
                        // scope.
                        PvDurationTracker.run { dyDurationTracker.dispatchEvent(it) }
                        // A pause cancels any pending immersion and makes the tip eligible again,
                        // undoing an earlier close.
                        if (it is StatePaused) {
                            playerImmerse.cancelEnterImmerse()
                            isTipClosed.value = false
                        } else if (it is StateStarted) {
                            playerImmerse.scheduleEnterImmerse()
                        }
                    }
                    onBufferingStart {
                        isCompleted.value = false
                    }
                    onBindPlayer {
                        // Resets the speed to 1x whenever a player is bound, so a 2x long-press
                        // speed from an earlier binding does not carry over.
                        if (it.player.speed != 1.0f) {
                            it.player.setSpeed(1.0f)
                        }
                    }
                    onProgressUpdate {
                        PvLOG.logDebug("eva_player", "【预约剧】PreviewPlayItem: ${it.duration} -- ${it.currentPosition}")
                        // Example: with a duration of 60000 ms and a position of 56000 ms, the
                        // remaining 4000 ms is below 5000, so the tip shows unless the user is
                        // dragging the slider or has closed it. At 54000 ms the remaining time is
                        // 6000 ms and the flag is false.
                        showReminderTip.value = it.duration - it.currentPosition < 5000L
                                && !progressState.isSeeking
                                && !isTipClosed.value
                    }
                    onStateCompleted {
                        playerImmerse.scheduleEnterImmerse()
                        // Completion also schedules immersion, in the same way a start event does.
                        isCompleted.value = true
                    }
                }
            )
            Watermark()
            // An 80dp strip in the player_bottom_mask colour, aligned to the bottom edge behind
            // the controls.
            Box(
                modifier = Modifier
                    .height(80.dp)
                    .fillMaxWidth()
                    .background(colorResource(R.color.player_bottom_mask))
                    .align(Alignment.BottomCenter)
            )

            AnimatedVisibility(
                visible = isCompleted.value,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(modifier = Modifier.size(64.dp))
            }
            // Children of this Box draw in declaration order, so the mask, progress bar and bottom
            // bar sit above the player and the watermark.
            PlayerMask(7)
            // The trailing lambda is the progress bar's callback. It clears isTipClosed so the tip
            // can show again.
            playerViewProgressBar(VolcScene.mapScene(7), progressState, eventPlayerState) {
                isTipClosed.value = false
            }
            Box(
                modifier = Modifier
                    .background(ThemeColors.current().bottomBar)
                    .height(53.dp)
                    .fillMaxWidth()
                    .align(Alignment.BottomEnd)
            )
        }
        // 返回按钮 - Back button
        Icon(
            modifier = Modifier
                .padding(start = 16.dp, top = 50.dp)
                .clickableDefault(
                    onClick = {
                        onClick()
                    }
                ),
            painter = painterResource(id = R.drawable.ic_back),
            tint = Color.Unspecified,
            contentDescription = null
        )
        // 展示预约按钮的弹窗
        bid?.let {
            // Read from bid on each recomposition. The tip is shown only when the progress
            // condition holds and this status is NOT_RESERVED.
            val showTipState = PvPreviewPlayStatus.fromData(bid)
            AnimatedVisibility(
                visible = showReminderTip.value && showTipState == PvPreviewPlayStatus.NOT_RESERVED,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, bottom = 71.dp),
                enter = fadeIn() + slideInVertically { it / 2 },
                exit = fadeOut() + slideOutVertically { it / 2 },
            ) {
                // LaunchedEffect(Unit) runs each time the tip content enters composition.
                // AnimatedVisibility removes the content after the exit animation ends, so
                // onReserve is called once per appearance of the tip, not once per screen.
                LaunchedEffect(Unit) {
                    onReserve()
                }
                ReminderTip(
                    option = bid,
                    onReserve = {
                        val status = PvPreviewPlayStatus.fromData(bid)
                        onTipClick(if (status == PvPreviewPlayStatus.NOT_RESERVED) "Remind me" else "Reserved")
                        if (status == PvPreviewPlayStatus.NOT_RESERVED) {
                            // The status is read from bid again at click time, not taken from the
                            // tip's local state. onTipClick receives the label before the branch
                            // runs: reservePlay with the tracking data when not reserved,
                            // otherwise cancelReserve.
                            PvPreviewHelper.reservePlay(bid, viewTrack, params)
                        } else {
                            PvPreviewHelper.cancelReserve(bid)
                        }
                    },
                    onClose = {
                        onTipClick("关闭")
                        showReminderTip.value = false
                        isTipClosed.value = true
                    },
                )
            }
        }
    }
}

@Composable
private fun BoxScope.Player(
    eventPlayerState: PlayerControls,
    vodUi: LordeRexEpisodeVodUI,
    immersive: Boolean,
    listenerBuilder: PlayerEventRegistry.() -> Unit = {},
) {
    val view = LocalView.current
    Box(modifier = Modifier.fillMaxSize()) {
        // The video surface for scene 7. listenerBuilder carries the event handlers registered in
        // PreviewPlayItem.
        PlayerView(
            VolcScene.mapScene(7),
            eventPlayerState,
            vodUi,
            0,
            listenerBuilder,
        )
        // A transparent full-size layer above the video that takes all tap and press gestures for
        // playback control.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // onPress runs for every press, including taps and long presses. It waits for
                    // the release and then restores 1x speed, so the 2x speed from a long press
                    // lasts only while the finger is down. A long press speeds up only a player
                    // that is already playing. A tap resets the speed and toggles between play and
                    // pause.
                    detectTapGestures(
                        onLongPress = {
                            val player = eventPlayerState.controller.player()
                            if (player != null && player.isPlaying) {
                                player.setSpeed(2f)
                            }
                        },
                        onPress = {
                            tryAwaitRelease()
                            eventPlayerState.controller.player()?.setSpeed(1f)
                        },
                        onTap = {
                            eventPlayerState.controller.player()?.setSpeed(1f)
                            eventPlayerState.togglePlayback()
                        },
                    )
                }
        )
    }
}

@Composable
private fun ReminderTip(
    option: BidMetadata,
    onReserve: () -> Unit,
    onClose: () -> Unit,
) {
    // 设置提醒状态
    val reserveStatus = remember {
        // Remembered without a key, so the status is read from option only once. After that the
        // button flips this local copy, and later changes to option do not update it.
        mutableStateOf(PvPreviewPlayStatus.fromData(option))
    }
    Box(
        modifier = Modifier
            .width(200.dp)
            .height(116.dp)
            .background(
                color = ThemeColors.current().tipBackground.copy(alpha = 0.95f),
                shape = RoundedCornerShape(8.dp)
            )
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 封面
                Box(
                    modifier = Modifier
                        .width(45.dp)
                        .height(60.dp)
                        .background(Color(0xFFD9D9D9), RoundedCornerShape(4.dp))
                ) {
                    // The cover image is cropped into the 45x60dp grey placeholder box, which
                    // stays visible behind the image.
                    EvaImageCover(
                        option.coverUrl,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(4.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }
                Spacer(Modifier.width(8.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(end = 28.dp)
                ) {
                    // A null name shows an empty text. Long names are cut at two lines with an
                    // ellipsis.
                    Text(
                        text = option.ixdaTraName ?: "",
                        modifier = Modifier.wrapContentHeight(),
                        color = ThemeColors.current().textPrimary,
                        style = AppTypography2.current().titleSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(4.dp))
                    Box(
                        modifier = Modifier
                            .height(18.dp)
                            .background(
                                ThemeColors.current().primary.copy(alpha = 0.1f),
                                RoundedCornerShape(2.dp)
                            )
                            .padding(
                                horizontal = 4.dp,
                                vertical = 2.dp
                            )
                    ) {
                        // The release-date label joins the localised prefix with the time
                        // formatted by formatUpdateTime(false).
                        Text(
                            text = "${stringResource(R.string.release_date)}: ${option.formatUpdateTime(false)}",
                            color = ThemeColors.current().primary,
                            style = TextStyle(
                                fontSize = 12.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(400)
                            )
                        )
                    }
                }
            }
        }
        // 预约按钮
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(28.dp)
                .background(
                    color = if (reserveStatus.value == PvPreviewPlayStatus.NOT_RESERVED) {
                        // 未预约
                        ThemeColors.current().primary
                    } else {
                        // 已预约（0.35）
                        ThemeColors.current().primary.copy(alpha = 0.35f)
                    },
                    shape = RoundedCornerShape(4.dp)
                )
                .clickableDefault {
                    // The caller's callback runs before the local flip. The label and colour
                    // change on every click whatever the callback does, and each further click
                    // flips them back.
                    onReserve()
                    reserveStatus.value = if (reserveStatus.value == PvPreviewPlayStatus.NOT_RESERVED) {
                        PvPreviewPlayStatus.RESERVED
                    } else {
                        PvPreviewPlayStatus.NOT_RESERVED
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = if (reserveStatus.value == PvPreviewPlayStatus.NOT_RESERVED) {
                    // The label follows the local status only: "remind me" while not reserved,
                    // "reserved" otherwise.
                    stringResource(R.string.remind_me)
                } else {
                    stringResource(R.string.reserved)
                },
                color = if (reserveStatus.value == PvPreviewPlayStatus.NOT_RESERVED) {
                    // 未预约
                    colorResource(R.color.remind_button_text)
                } else {
                    // 已预约（0.35）
                    colorResource(R.color.remind_button_text).copy(alpha = 0.35f)
                },
                style = TextStyle(
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    fontWeight = FontWeight(500)
                )
            )
        }
        // 关闭按钮
        Icon(
            painter = painterResource(id = BaseR.drawable.ic_close),
            contentDescription = "Close",
            modifier = Modifier
                .align(Alignment.TopEnd) // 右上角对齐
                .padding(top = 4.dp, end = 4.dp)
                .size(16.dp)
                .clickableDefault {
                    // Closing is left entirely to the caller, which hides the tip and marks it as
                    // closed.
                    onClose()
                },  // 设置点击事件
            tint = ThemeColors.current().iconTint
        )
    }
}
