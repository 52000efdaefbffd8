package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import android.util.Rational
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.getPipStateLocal
import app.InstallSourceUtil
import app.ToastUtil
import app.unlock.LordeRexEpisodeVodUI
import java.text.DecimalFormat
import kotlinx.coroutines.delay
import app.player.compose.PlayerControls
import app.player.compose.PlayerEventRegistry
import app.countdown.ScreenTextCue
import app.request.LordeRexOption
import theme.AppTypography
import app.theme.ThemeColors
import analytics.PlaybackTracker
import app.libbase.SoldaTiaUtils

private lateinit var decimalFormat: DecimalFormat

@Composable
fun PlayerView(
    scene: String,
    playerState: PlayerControls,
    item: LordeRexEpisodeVodUI,
    index: Int,
    onEvent: (PlayerEventRegistry) -> Unit = ::ignoreEvent,
    suppressIcon: Boolean = false,
    lordeRexOption: LordeRexOption? = null
) {
    val pipState = getPipStateLocal().current
    val selectedSource = item.mediaSource
    val scope = rememberCoroutineScope()
    val isFullScene = scene == VolcScene.mapScene(1)
    val isFullEpisode = isFullScene && item.episode.playType() == 1
    val uiCallbacks = remember { PlayerEventCallbacks() }
    val aspectRatio = remember {
        mutableStateOf(
            if (isFullScene) {
                // The ratio comes from the first track's size, falling back to 720:1280 when there
                // are no tracks. Other scenes use NaN, which skips the picture-in-picture update
                // below.
                item.tracks.firstOrNull()?.let { Rational(it.videoWidth, it.videoHeight) }
                    ?: Rational(720, 1280)
            } else {
                Rational.NaN
            }
        )
    }
    // Rebuilt only when the media id changes; seeks are routed through uiCallbacks.
    val playbackTracker = remember(selectedSource.mediaId) {
        PlaybackTracker(scene, playerState, item, lordeRexOption) { position -> seekTo(uiCallbacks, position) }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    val context = LocalContext.current
    val isMuted = remember { mutableStateOf<Boolean>(false) }
    val isCollapsed = remember { mutableStateOf<Boolean>(false) }
    val is10sMaskVisible = remember { mutableStateOf(false) }
    val showMaskUnlock = remember { mutableStateOf(true) }
    val maskText = remember { mutableStateOf("") }
    val maskViewStartTime = remember { mutableLongStateOf(0L) }
    val maskViewTimePass = remember { mutableLongStateOf(0L) }
    val currentAspectRatio2 = getAspectRatio2(aspectRatio)
    LaunchedEffect(currentAspectRatio2) {
        if (isFullScene && getAspectRatio(aspectRatio) != Rational.NaN) {
            pipState.updateAspectRatio(getAspectRatio(aspectRatio))
        }
    }
    val tempCurrentScreenTextState = remember { mutableStateOf<ScreenTextCue?>(null) }

    val screenTextCues = rememberScreenTextCues(item, index)
    val updatedScreenTextCues = rememberUpdatedState(screenTextCues)
    LaunchedEffect(screenTextCues) {
        // A cue matches when the position lies within its window, both ends included; the first
        // match wins, and an empty list clears the cue.
        val activeCue = screenTextCues.firstOrNull {
            playerState.currentPosition >= it.startTime && playerState.currentPosition <= it.endTime
        }
        setCurrentCue(tempCurrentScreenTextState, if (screenTextCues.isEmpty()) null else activeCue)
    }
    val viewTimePass = getDurationState(maskViewStartTime)
    LaunchedEffect(viewTimePass) {
        val startTime = readMaskOffset(maskViewStartTime)
        // Runs only after a start time has been recorded (above 0) and while the elapsed value is
        // still 0; a later key change cancels the pending check.
        if (startTime <= 0 || readMaskDuration(maskViewTimePass) != 0L) {
            return@LaunchedEffect
        }
        delay(1000)
        // １s中后，如果皆播放没有开始，则执行一次暂停播放；
        val player = playerState.controller.player()
        if (player != null && player.isPlaying() && readMaskDuration(maskViewTimePass) == 0L) {
            // The pause and restart happen only while resumed or in picture-in-picture, so
            // playback is not restarted in the background.
            if (SoldaTiaUtils.isLifecycleResumed(lifecycle) || pipState.isInPipMode()) {
                playerState.controller.pausePlayback()
                playerState.controller.startPlayback()
                if (InstallSourceUtil.sourceResolved) ToastUtil.showText("测试包：检测到音频未启播，并且有网络，执行一次暂停并重新播放")
            }
        }
    }
    // The mask appears only if the isCollapsed flag is still set after 1 s; a key change cancels
    // the wait.
    LaunchedEffect(isMuted(isCollapsed)) {
        if (!readFeedFlagValue(isCollapsed)) {
            return@LaunchedEffect
        }
        delay(1000)
        // １s中后，如果是ture，则bufering转圈
        if (readFeedFlagValue(isCollapsed)) {
            writeFeedVisible(is10sMaskVisible, true)
        }
    }

    // Buffering is reported only while the isCollapsed flag is set and the isMuted flag is not.
    LaunchedEffect(isMuted(isCollapsed), isCollapsed(isMuted)) {
        playerState.setBuffering(readFeedFlagValue(isCollapsed) && !readFeedFlag(isMuted))
    }

    // Restarts whenever the buffering state changes. If the flag is still set after 5 s, it
    // retries playback when online; offline, it hides the mask, clears buffering, sets the isMuted
    // flag and fires onNoArgEvent once.
    LaunchedEffect(isMuted(isCollapsed), playerState.isBuffering()) {
        if (!readFeedFlagValue(isCollapsed)) {
            return@LaunchedEffect
        }
        delay(5000)
        if (readFeedFlagValue(isCollapsed)) {
            //如果是long buffer且有网络，则执行一次暂停并重新播放
            if (SoldaTiaUtils.isNetworkAvailable(context)) {
                val player = playerState.controller.player()
                if (player != null && player.isPlaying() && (SoldaTiaUtils.isLifecycleResumed(lifecycle) || pipState.isInPipMode())) {
                    playerState.controller.pausePlayback()
                    playerState.controller.startPlayback()
                    if (InstallSourceUtil.sourceResolved) ToastUtil.showText("测试包：检测到长时间buffer，并且有网络，执行一次暂停并重新播放")
                }
            } else {
                writeFeedVisible(is10sMaskVisible, false)
                playerState.setBuffering(false)
                writeFeedFlag(isMuted, true)
                uiCallbacks.onNoArgEvent.invoke()
            }
        }
    }
    // The caller receives the callbacks again whenever onEvent changes identity.
    LaunchedEffect(onEvent) {
        onEvent(uiCallbacks)
    }
    DisposableEffect(
        selectedSource.mediaId,
        MediaSourceEffect(
            uiCallbacks,
            onEvent,
            playerState,
            playbackTracker,
            scene,
            item,
            scope,
            selectedSource,
            isFullScene,
            context,
            lifecycle,
            updatedScreenTextCues,
            tempCurrentScreenTextState,
            isMuted,
            isCollapsed,
            showMaskUnlock,
            maskText,
            is10sMaskVisible,
            aspectRatio,
            maskViewStartTime,
            maskViewTimePass
        )
    )
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        releasePlaybackBindings(playbackTracker)
    }
    // This value also serves as the bottom padding of the mask text. In picture-in-picture a wide
    // ratio such as 1280/720 gives 16, a tall one gives 44.
    val cornerRadius = if (pipState.isInPipMode()) {
        (if (aspectRatio.value.numerator > aspectRatio.value.denominator) 16 else 44).dp
    } else {
        (if (isFullScene) 213 else 202).dp
    }
    // EvaPlayer gets a real ratio only for completed series; otherwise NaN.
    val currentAspectRatio = if (item.isSeriesCompleted()) getAspectRatio2(aspectRatio) else Rational.NaN
    EvaPlayer(scene, selectedSource, playerState, isFullEpisode, currentAspectRatio) {
        val isShowIcon = readFeedFlag(isMuted)
        val isLoading = readFeedFlagValue(isCollapsed) && readFeedVisible(is10sMaskVisible)
        // Both flags set forces the icon on, even for full episodes. Otherwise a full episode
        // never shows it; other items show it when isMuted is set, or in the full scene when
        // neither flag is set.
        val showIcon = if (isShowIcon && isLoading) {
            true
        } else {
            if (isFullEpisode) {
                false
            } else {
                (isFullScene && !isShowIcon && !isLoading) || isShowIcon
            }
        }
        // Mask text spans 80% of the width in picture-in-picture and two thirds otherwise.
        if (readFeedEnabled(showMaskUnlock) && !isFullEpisode) {
            val maskText =  readFeedTitle(maskText)
            val color =  ThemeColors.colors().textColor()
            val textStyle = if (pipState.isInPipMode()) {
                AppTypography.styles().compactBodyStyle()
            } else {
                AppTypography.styles().bodyStyle()
            }
            Text(modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(
                    if (pipState.isInPipMode()) .8f else 0.667f
                )
                .windowInsetsPadding(NavigationBarDefaults.windowInsets)
                .padding(
                    bottom = cornerRadius
                ),
                text = maskText,
                color = color,
                style = textStyle,
                textAlign = TextAlign.Center)
        }
        if (!isFullEpisode && !pipState.isInPipMode()) {
            ScreenTextWatermarkLayer(
                this,
                isFullScene,
                cornerRadius,
                getCurrentCue(tempCurrentScreenTextState)
            )
        }
        if (showIcon && !pipState.isInPipMode()) {
            // suppressIcon always hides the logo; otherwise it shows while not playing.
            val showPlayLogo = if (suppressIcon) false else !playerState.isPlaying()
            AnimatedVisibility(visible = showPlayLogo,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut()) {
                PlaybackIconContent(isMuted).IconContent(this)
            }
        }
        // The debug overlay appears only when sourceResolved is set and never in
        // picture-in-picture.
        if (InstallSourceUtil.sourceResolved && !pipState.isInPipMode()) {
            DebugForPlayer(playbackTracker)
        }
    }

}
