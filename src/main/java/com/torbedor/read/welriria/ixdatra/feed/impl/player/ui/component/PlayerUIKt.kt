/*
 * Compose pieces for a short-video player screen, built around a PlayerControls object that holds
 * position, duration, buffering and a controller. The first PlayerView keeps a set of remembered
 * state holders and hands them, with a shared PlayerEventCallbacks, to MediaSourceEffect inside a
 * DisposableEffect keyed on the media id. Its LaunchedEffects watch those holders and pause and
 * restart playback after stalls. The second PlayerView registers one Dispatcher listener on the
 * controller that turns player events into PlayerControls setters, local state and callback calls,
 * and removes it on dispose. The small private accessors at the end only read or write a holder's
 * value, so a read during composition subscribes the caller to that state.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import app.player.compose.PlayerControls
import app.player.compose.ProgressSliderState

import theme.StringRes
import app.theme.ThemeColors
import app.theme.AppTypography

import resources.DrawableRes
import ui.clickableItem
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal as LocalPipContext

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random
import resources.drawable
import app.theme.ColorRes
import app.interaction.PvInteractionCenter
import app.theme.appColors
import app.theme.appTypography
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import android.util.Rational
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal
import app.InstallSourceUtil
import app.ToastUtil
import app.unlock.LordeRexEpisodeVodUI
import app.player.compose.PlayerEventRegistry
import app.countdown.PvScreenTextCue
import app.request.LordeRexOption
import analytics.PlaybackTracker
import app.libbase.SoldaTiaUtils
import android.content.Context
import androidx.compose.runtime.collectAsState
import app.cache.key.CacheKeys
import com.ss.ttvideoengine.DataLoaderHelper
import com.ss.ttvideoengine.TTVideoEngine
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.language.LanguageHelper
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvScreenTextManager
import app.ctx.NotifyProvider
import res.AnimationIds
import res.DrawableRes2
import app.unlock.observeEpisodeStatus
import app.unlock.observeStatus
import android.os.SystemClock
import androidx.compose.runtime.SideEffect
import app.libbase.isResumed
import app.ctx.MainProvider
import com.bytedance.playerkit.player.event.ActionPause
import com.bytedance.playerkit.player.event.ActionPrepare
import com.bytedance.playerkit.player.event.ActionRelease
import com.bytedance.playerkit.player.event.ActionSeekTo
import com.bytedance.playerkit.player.event.ActionSetStartWhenPrepared
import com.bytedance.playerkit.player.event.ActionStart
import com.bytedance.playerkit.player.event.InfoAudioRenderingStart
import com.bytedance.playerkit.player.event.InfoBufferingEnd
import com.bytedance.playerkit.player.event.InfoBufferingStart
import com.bytedance.playerkit.player.event.InfoBufferingUpdate
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.InfoSubtitleChanged
import com.bytedance.playerkit.player.event.InfoSubtitleInfoReady
import com.bytedance.playerkit.player.event.InfoSubtitleStateChanged
import com.bytedance.playerkit.player.event.InfoSubtitleTextUpdate
import com.bytedance.playerkit.player.event.InfoSubtitleWillChange
import com.bytedance.playerkit.player.event.InfoTrackChanged
import com.bytedance.playerkit.player.event.InfoTrackInfoReady
import com.bytedance.playerkit.player.event.InfoTrackWillChange
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart
import com.bytedance.playerkit.player.event.InfoVideoSizeChanged
import com.bytedance.playerkit.player.event.StateChanged
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StatePrepared
import com.bytedance.playerkit.player.event.StatePreparing
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.event.ActionStartPlayback
import com.bytedance.playerkit.player.playback.event.StateBindPlayer
import com.bytedance.playerkit.player.utils.ProgressRecorder
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.findActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvCancelRenewalRetainDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLimitedTimeDiscountDialogFragment

/**
 * Locale.US keeps the decimal separator a period on any device locale. The "#.#" pattern keeps at
 * most one fraction digit and drops a trailing zero, so 2.0 prints "2" and 1.5 prints "1.5".
 * toCountText is the only user in this file.
 */
private val decimalFormat: DecimalFormat =
    (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat).apply {
        applyPattern("#.#")
    }

/**
 * PlayerView passes this as PlaybackTracker's seek callback, so the tracker reaches the player
 * only through the UI callbacks object's onOpenURL.
 */
private fun seekTo(callbacks: PlayerEventCallbacks, position: Long) {
    callbacks.onOpenURL(position)
}

/**
 * 播放器 进度条
 */
@Composable
fun BoxScope.playerViewProgressBar(
    scene: String,
    dragState: ProgressSliderState,
    playerState: PlayerControls,
    dragEndBlock: (Float) -> Unit,
) {
    // Scenes 1 and 7 leave room below the progress bar
    val isBottomPadding = (scene == VolcScene.mapScene(1) || scene == VolcScene.mapScene(7))
    // Read so that both bottom paddings below fall to zero in picture-in-picture mode, whatever
    // the scene.
    val pipState = LocalPipContext.current
    // The Unit key runs bindPlaybackState once per entry into composition, so a later change of
    // playerState or dragState is not rebound. Its return value serves as the effect's dispose
    // result.
    DisposableEffect(Unit) {
        bindPlaybackState(playerState, dragState)
    }
    // The fake-drag effect reports a progress fraction, which seekToFraction turns into a seek
    // together with dragEndBlock.
    FakeDragProgressEffect(dragState) { progress ->
        seekToFraction(dragEndBlock, playerState, progress)
    }
    // Forcing left-to-right keeps the bar filling from the left edge in right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // The bottom padding here (53dp for scenes 1 and 7 outside PiP, else 0) is repeated in the
        // time label's padding below, so the label stays 32dp above the bar in every case.
        EvaPlayerProgressBar(modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(
                16.dp,
                0f.dp,
                16.dp,
                (if (pipState.isInPipMode) 0 else if (isBottomPadding) 53 else 0).dp
            )
            .height(16.dp)
            .fillMaxWidth(),
            progressState = dragState,
            label = scene,
            position = playerState.currentPosition,
            duration = playerState.duration,
            bufferPercent = playerState.bufferedPercentage,
            controls = playerState)
    }
    // The label shows only during a drag. The left value previews the drag target: with duration
    // 90,000 ms and progress 0.5, it formats 45,000 ms as "00:45".
    if (dragState.isSeeking) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp + (if (pipState.isInPipMode) 0 else if (isBottomPadding) 53 else 0).dp)
                .padding(vertical = 12.dp, horizontal = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = formatDuration((playerState.duration * dragState.progress).roundToLong()),
                style = AppTypography.current().progressTime.copy(color = ThemeColors.current().textPrimary)
            )
            Text(
                text = "/", style = AppTypography.current().progressTime.copy(color = ThemeColors.current().textSecondary)
            )
            Text(
                text = formatDuration(playerState.duration),
                style = AppTypography.current().progressTime.copy(color = ThemeColors.current().textSecondary)
            )
        }
    }
}

/**
 * 选集按钮
 *
 */
@Composable
fun episodeButton(
    enabled: Boolean = true, onItemClick: (String) -> Unit
) {
    // Resolved once per composition and passed to the click callback, so the callback gets the
    // same localized label that is drawn.
    val title = stringResource(id = StringRes.episodeTitle)
    // A fixed 50dp column: a 50dp box centring a 32dp icon, then the label shifted 5dp up to sit
    // under the icon.
    Column(
        modifier = Modifier
            .width(50.dp)
            .clickableItem(enabled) { onItemClick.invoke(title) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.size(50.dp), contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(id = DrawableRes.episodeIcon),
                tint = Color.Unspecified,
                contentDescription = null,
                modifier = Modifier.size(32.dp)

            )
        }

        Text(
            text = title,
            modifier = Modifier.offset(0.dp, (-5).dp),
            style = AppTypography.current().episodeLabel.copy(color = ThemeColors.current().textPrimary)
        )
    }
}

/**
 * Stores a measured pixel width as a float. computeBarOffset reads it back through readWidthState.
 */
private fun updateWidthState(state: MutableFloatState, size: IntSize) {
    writeWidthState(state, size.width.toFloat())
}
@Composable
fun BoxScope.Watermark() {
    // The starting corner is random for each entry into composition. remember keeps it across
    // recompositions.
    val left = remember { mutableStateOf(Random.nextBoolean()) }
    val scope = rememberCoroutineScope()
    // The scope key stays the same while Watermark is composed, so the flipper starts once. It
    // runs in the rememberCoroutineScope job, which is cancelled when Watermark leaves
    // composition.
    LaunchedEffect(scope) {
        scope.launch { watermarkFlipper(left) }
    }

    val painter = painterResource(drawable.watermark)
    val tint = Color.Unspecified
    // Reading the state here subscribes Watermark, so each flip recomposes it and moves the icon
    // between top-start and top-end.
    val alignmentModifier = when (readBoolean(left)) {
        true -> Alignment.TopStart
        else -> Alignment.TopEnd
    }
    // The modifier order matters: the status-bar inset is applied first, then the 16/50/16dp
    // padding, and the background is painted only inside both.
    Icon(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .align(alignmentModifier)
            .windowInsetsPadding(
                WindowInsets.systemBars.only(WindowInsetsSides.Top),
            )
            .padding(
                start = 16.dp,
                top = 50.dp,
                end = 16.dp,
            )
            .background(colorResource(ColorRes.watermarkBackground)),
        tint = tint,
    )
}
/**
 * 异步轮询，定时切换水印位置
 *
 * @param left 当前角落位置
 */
private suspend fun watermarkFlipper(left: MutableState<Boolean>) {
    // The loop ends only by cancellation. Flips land at 3 s, 606 s, 1209 s and so on after start,
    // because each cycle is 3 s plus 600 s.
    while (true) {
        // 停留 3 秒后执行一次反转
        delay(3000)
        writeBoolean(left, !readBoolean(left))
        // 等待 10 分钟
        delay(600_000)
    }
}
private fun readFloat(state: State<Float>): Float = state.value
private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value
/**
 * Draws a pill-shaped bar barOffsetX pixels wide along the bottom of the draw area. Its gradient
 * peaks at the animated progress point and fades to transparent radiusPx on each side. For
 * example, width 300px, radiusFraction 0.2 and progress 0.5 give a radius of 60 and a glow from
 * x=90 to x=210. Beyond that range, the clamped gradient keeps the transparent end colors.
 */
private fun DrawScope.drawGradientBar(
    barOffsetX: Float,
    radiusFraction: Float,
    primaryColor: Color,
    barYOffset: Dp,
    progressState: State<Float>,
    barHeight: State<Dp>,
) {
    val radiusPx = barOffsetX * radiusFraction
    val animatedCenter = readFloat(progressState)
    val centerPx = animatedCenter * barOffsetX
    val gradient = Brush.horizontalGradient(
        colors = listOf(
            Color.Transparent,
            primaryColor.copy(alpha = 0.55f),
            primaryColor.copy(alpha = 0.9f),
            primaryColor.copy(alpha = 0.55f),
            Color.Transparent
        ),
        startX = centerPx - radiusPx,
        endX = centerPx + radiusPx,
    )
    // The bar's top sits one bar height above the bottom edge, pushed down by barYOffset. With a
    // height of 100px, a 4dp bar at density 2 (8px) and no offset, the top is y=92. A corner
    // radius of half the height rounds the ends fully.
    val barY = size.height - readBarHeight(barHeight).toPx() + barYOffset.toPx()
    drawRoundRect(
        brush = gradient,
        topLeft = Offset(
            x = 0f,
            y = barY,
        ),
        size = Size(
            width = barOffsetX,
            height = readBarHeight(barHeight).toPx(),
        ),
        cornerRadius = CornerRadius(
            x = readBarHeight(barHeight).toPx() / 2,
            y = readBarHeight(barHeight).toPx() / 2,
        ),
    )
}
/**
 * 写入布尔值到 Compose 状态容器，用于触发重组
 */
private fun writeBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
/**
 * Centres a bar of barWidthState width on the progress point of the measured width, truncating
 * toward zero. Width 1080px, progress 0.25 and a 40dp bar at density 3 (120px) give 270 - 60 =
 * 210. At progress 0 the result is -60, so half the bar lies past the left edge.
 */
private fun Density.computeBarOffset(
    progress: Float,
    windowWidthState: MutableFloatState,
    barWidthState: State<Dp>,
): IntOffset {
    val windowWidth = readWidthState(windowWidthState)
    val barSizePx = readBarSize(barWidthState)
    val translation = (windowWidth * progress) - (barSizePx.toPx() / 2)
    return IntOffset(
        x = translation.toInt(),
        y = 0,
    )
}
/**
 * Uses the same formula as computeBarOffset, with the same inputs and the same truncation.
 */
private fun Density.computeBarOffsetAlt(
    progress: Float,
    windowWidthState: MutableFloatState,
    barWidthState: State<Dp>,
): IntOffset {
    val windowWidth = readWidthState(windowWidthState)
    val barSizePx = readBarSize(barWidthState)
    val translation = (windowWidth * progress) - (barSizePx.toPx() / 2)
    return IntOffset(
        x = translation.toInt(),
        y = 0,
    )
}

@Composable
fun FeedInteraction(
    status: PvInteractionCenter.Status,
    enable: Boolean = true,
    onClick: () -> Boolean,
) {
    // rememberSaveable keeps the flag across configuration changes. The Lottie composition is
    // picked by status type through anim(), and "images" is its image asset folder.
    var isAnimating by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(
            status.anim()
        ), "images"
    )
    Column(
        modifier = Modifier
            .width(50.dp)
            .clickable(enable) {
                // onClick reports whether the action was accepted. The animation runs only then,
                // and only if the status composed before the click was unselected. After 1000 ms
                // the flag resets and the static icon returns.
                if (onClick()) {
                    // Only play the animation when switching into the selected state
                    if (!status.status()) {
                        isAnimating = true
                        scope.launch {
                            delay(1000L)
                            isAnimating = false
                        }
                    }
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(50.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (isAnimating) {
                LottieAnimation(composition, modifier = Modifier.size(38.dp))
            } else {
                Icon(
                    painter = painterResource(status.icon()),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color.Unspecified
                )
            }
        }
        // Examples: 999 gives "999". 1000 also gives "1000", because the K branch needs more than
        // 1000. 1500 gives "1.5K", and 2,345,678 gives "2.3M". Zero or negative counts draw no
        // text.
        val countText = status.count().toCountText()
        if (countText != null) {
            Text(
                text = countText,
                modifier = Modifier.offset(x = 0.dp, y = (-5).dp),
                style = appTypography().labelStyle().copy(color = appColors().labelColor())
            )
        }
    }
}
@Composable
fun BoxScope.PlayerMask(type: Int) {
    // Color(0x000000) has zero alpha, so each gradient runs from transparent to black at 0x66
    // alpha. Type 2 skips the top band. The top band darkens toward the top edge and the bottom
    // band toward the bottom edge; the infinite offsets stretch each gradient over its Spacer's
    // full height.
    val colors = listOf(Color(0x000000), Color(0x66000000))
    if (type != 2) {
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(120.dp)
                .background(
                    Brush.linearGradient(
                        colors = colors, start = Offset(0f, Float.POSITIVE_INFINITY),
                        end = Offset(0f, 0f),
                    )
                )
                .align(Alignment.TopCenter)
        )
    }
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(150.dp)
            .background(
                Brush.linearGradient(
                    colors = colors,
                    start = Offset(0f, 0f),
                    end = Offset(0f, Float.POSITIVE_INFINITY),
                )
            )
            .align(Alignment.BottomCenter)
    )
}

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
    val pipState = pipStateLocal.current
    val selectedSource = item.mediaSource
    val scope = rememberCoroutineScope()
    // isFullEpisode additionally requires the episode's playType to be 1. It suppresses the unlock
    // text, the screen-text layer and the play icon.
    val isFullScene = scene == VolcScene.mapScene(1)
    val isFullEpisode = isFullScene && item.episode.playType == 1
    val uiCallbacks = remember { PlayerEventCallbacks() }
    // In the full scene, the ratio starts from the first track's width and height, or 720:1280 if
    // there are no tracks. Other scenes start at Rational.NaN, which the PiP update below skips.
    val aspectRatio = remember {
        mutableStateOf(
            if (isFullScene) {
                item.tracks.firstOrNull()?.let { Rational(it.videoWidth, it.videoHeight) }
                    ?: Rational(720, 1280)
            } else {
                Rational.NaN
            }
        )
    }
    // A new tracker is built whenever the media id changes. Its seek callback goes through
    // uiCallbacks rather than the controller.
    val playbackTracker = remember(selectedSource.mediaId) {
        PlaybackTracker(scene, playerState, item, lordeRexOption) { position -> seekTo(uiCallbacks, position) }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    val context = LocalContext.current
    // All of these holders are passed to MediaSourceEffect. In this function only isMuted,
    // is10sMaskVisible and tempCurrentScreenTextState are written. The rest are only read.
    val isMuted = remember { mutableStateOf<Boolean>(false) }
    val isCollapsed = remember { mutableStateOf<Boolean>(false) }
    val is10sMaskVisible = remember { mutableStateOf(false) }
    val showMaskUnlock = remember { mutableStateOf(true) }
    val maskText = remember { mutableStateOf("") }
    val maskViewStartTime = remember { mutableLongStateOf(0L) }
    val maskViewTimePass = remember { mutableLongStateOf(0L) }
    val aspectRatioKey = getAspectRatio2(aspectRatio)
    // Keyed on the ratio value, so each new ratio in the full scene is pushed to the PiP state
    // once.
    LaunchedEffect(aspectRatioKey) {
        if (isFullScene && getAspectRatio(aspectRatio) != Rational.NaN) {
            pipState.updateAspectRatio(getAspectRatio(aspectRatio))
        }
    }
    val tempCurrentScreenTextState = remember { mutableStateOf<PvScreenTextCue?>(null) }

    val screenTextCues = rememberScreenTextCues(item, index)
    val updatedScreenTextCues = rememberUpdatedState(screenTextCues)
    // Runs when the cue list changes, selecting the cue that covers the current position. Both
    // bounds are inclusive, so with cues 0–5000 and 5000–9000 at position 5000 the earlier cue
    // wins. An empty list clears the cue.
    LaunchedEffect(screenTextCues) {
        val activeCue = screenTextCues.firstOrNull {
            playerState.currentPosition >= it.startTime && playerState.currentPosition <= it.endTime
        }
        setCurrentCue(tempCurrentScreenTextState, if (screenTextCues.isEmpty()) null else activeCue)
    }
    val viewTimePass = getDurationState(maskViewStartTime)
    // Restarts whenever maskViewStartTime's value changes. It returns early if no start time is
    // set (zero or less) or maskViewTimePass is already nonzero. Otherwise, after 1 s, if the
    // player reports playing, maskViewTimePass is still 0 and the screen is resumed or in PiP, it
    // pauses and restarts playback once. The toast is shown only when
    // InstallSourceUtil.sourceResolved is set.
    LaunchedEffect(viewTimePass) {
        val startTime = readMaskOffset(maskViewStartTime)
        if (startTime <= 0 || readMaskDuration(maskViewTimePass) != 0L) {
            return@LaunchedEffect
        }
        delay(1000)
        // １s中后，如果皆播放没有开始，则执行一次暂停播放；
        val player = playerState.controller.player()
        if (player != null && player.isPlaying() && readMaskDuration(maskViewTimePass) == 0L) {
            if (SoldaTiaUtils.isLifecycleResumed(lifecycle) || pipState.isInPipMode) {
                playerState.controller.pausePlayback()
                playerState.controller.startPlayback()
                if (InstallSourceUtil.sourceResolved) ToastUtil.showText("测试包：检测到音频未启播，并且有网络，执行一次暂停并重新播放")
            }
        }
    }
    // Keyed on isCollapsed's value. If the flag is still set after 1 s, is10sMaskVisible turns on,
    // which feeds isLoading below.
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

    // Buffering is shown only while isCollapsed is set and isMuted is not. Keying on both values
    // recomputes it whenever either flips.
    LaunchedEffect(isMuted(isCollapsed), isCollapsed(isMuted)) {
        playerState.setBuffering(readFeedFlagValue(isCollapsed) && !readFeedFlag(isMuted))
    }

    // Also restarts on every change of playerState.isBuffering. After 5 s with isCollapsed still
    // set: with a network, a playing player in a resumed or PiP screen is paused and restarted.
    // Without a network, the overlay and buffering are cleared, isMuted is set and
    // onPlayerDetached fires.
    LaunchedEffect(isMuted(isCollapsed), playerState.isBuffering) {
        if (!readFeedFlagValue(isCollapsed)) {
            return@LaunchedEffect
        }
        delay(5000)
        if (readFeedFlagValue(isCollapsed)) {
            //如果是long buffer且有网络，则执行一次暂停并重新播放
            if (SoldaTiaUtils.isNetworkAvailable(context)) {
                val player = playerState.controller.player()
                if (player != null && player.isPlaying() && (SoldaTiaUtils.isLifecycleResumed(lifecycle) || pipState.isInPipMode)) {
                    playerState.controller.pausePlayback()
                    playerState.controller.startPlayback()
                    if (InstallSourceUtil.sourceResolved) ToastUtil.showText("测试包：检测到长时间buffer，并且有网络，执行一次暂停并重新播放")
                }
            } else {
                writeFeedVisible(is10sMaskVisible, false)
                playerState.setBuffering(false)
                writeFeedFlag(isMuted, true)
                uiCallbacks.onPlayerDetached.invoke()
            }
        }
    }
    // Hands the callbacks object, as a PlayerEventRegistry, to the caller once for each distinct
    // onEvent. The default ignoreEvent does nothing.
    LaunchedEffect(onEvent) {
        onEvent(uiCallbacks)
    }
    // The second argument is the effect block that MediaSourceEffect returns, so the effect is
    // keyed only on the media id. MediaSourceEffect is still called on every recomposition, but
    // its block runs only when the id changes, and its dispose result runs before the next one.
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
    // Every ON_PAUSE lifecycle event, including entering the background, makes the tracker finish.
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        playbackTracker.finish()
    }
    // This value is used as a bottom padding for the unlock text and the screen-text layer. In
    // PiP, a landscape ratio such as 1920:1080 gives 16dp and any other gives 44dp. Outside PiP it
    // is 213dp in the full scene and 202dp elsewhere.
    val cornerRadius = if (pipState.isInPipMode) {
        (if (aspectRatio.value.numerator > aspectRatio.value.denominator) 16 else 44).dp
    } else {
        (if (isFullScene) 213 else 202).dp
    }
    // EvaPlayer receives the tracked ratio only for a completed series; otherwise it gets NaN.
    val currentAspectRatio = if (item.isSeriesCompleted()) getAspectRatio2(aspectRatio) else Rational.NaN
    EvaPlayer(scene, selectedSource, playerState, isFullEpisode, currentAspectRatio) {
        // isLoading needs both isCollapsed and the 1-second overlay flag. When isMuted and
        // isLoading both hold, the icon shows even in a full episode. Otherwise a full episode
        // never shows it. Other cases show it when isMuted is set, or in the full scene when
        // neither flag is set. In a non-full scene with isMuted unset, it stays hidden.
        val isShowIcon = readFeedFlag(isMuted)
        val isLoading = readFeedFlagValue(isCollapsed) && readFeedVisible(is10sMaskVisible)
        val showIcon = if (isShowIcon && isLoading) {
            true
        } else {
            if (isFullEpisode) {
                false
            } else {
                (isFullScene && !isShowIcon && !isLoading) || isShowIcon
            }
        }
        // The unlock text spans 80% of the width in PiP and 66.7% otherwise. It sits above the
        // navigation bar inset plus the cornerRadius padding.
        if (readFeedEnabled(showMaskUnlock) && !isFullEpisode) {
            val maskText =  readFeedTitle(maskText)
            val color =  ThemeColors.colors().textColor()
            val textStyle = if (pipState.isInPipMode) {
                AppTypography.styles().compactBodyStyle()
            } else {
                AppTypography.styles().bodyStyle()
            }
            Text(modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(
                    if (pipState.isInPipMode) .8f else 0.667f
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
        if (!isFullEpisode && !pipState.isInPipMode) {
            ScreenTextWatermarkLayer(
                isFullScene,
                cornerRadius,
                getCurrentCue(tempCurrentScreenTextState)
            )
        }
        // Even when allowed, the play icon fades in only while the player is not playing, and
        // suppressIcon hides it entirely.
        if (showIcon && !pipState.isInPipMode) {
            val showPlayLogo = if (suppressIcon) false else !playerState.isPlaying()
            AnimatedVisibility(visible = showPlayLogo,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut()) {
                PlaybackIconContent(isMuted).IconContent(this)
            }
        }
        // The debug overlay for the tracker appears only when InstallSourceUtil.sourceResolved is
        // set, and never in PiP.
        if (InstallSourceUtil.sourceResolved && !pipState.isInPipMode) {
            DebugForPlayer(playbackTracker)
        }
    }

}

@Composable
fun rememberScreenTextCues(item: LordeRexEpisodeVodUI, episodeIndex: Int): List<PvScreenTextCue> {
    // The caller gets an empty list until the effect below assigns a result; that write recomposes
    // the caller. The effect restarts for each new item or episodeIndex.
    val cueItems = remember { mutableStateOf(emptyList<PvScreenTextCue>()) }
    val context = LocalContext.current
    val shortId = item.lordeRexId
    LaunchedEffect(
        item,
        episodeIndex
    ) {
        // Only tracks with a URL and a non-empty cue list enter the map, and a later entry with
        // the same languageId replaces an earlier one. Example: with episodeIndex 0 and a
        // lordeRexId starting "12", track 12 is chosen; an id starting with letters falls through
        // to the locale match.
        val tracks = LinkedHashMap<Int, List<PvScreenTextCue>>()
        item.episode.screenTextList?.forEach { info ->
            val id = info.languageId
            val url = info.url
            if (!url.isNullOrEmpty()) {
                val cues = PvScreenTextManager.loadScreenText(url)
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
                val currentLocale = LanguageHelper.currentLocale
                val match = item.episode.screenTextList?.firstOrNull {
                    it.language == currentLocale.language || it.language?.startsWith(currentLocale.language) == true
                }
                match?.languageId ?: 0
            }
        }

        if (targetLanguageId == 0) {
            cueItems.value = emptyList()
        } else {
            if (tracks.containsKey(targetLanguageId)) {
                cueItems.value = tracks[targetLanguageId] ?: emptyList()
            } else {
                // 回退：已加载的字幕中没有该语言时，直接加载该语言的字幕
                val track = item.episode.screenTextList?.firstOrNull { it.languageId == targetLanguageId }
                if (!track?.url.isNullOrEmpty() == true) {
                    cueItems.value = PvScreenTextManager.loadScreenText(track?.url!!)
                } else {
                    cueItems.value = emptyList()
                }
            }
        }
    }
    return cueItems.value
}
@Composable
fun PvLordeRex.collectStatusState(): State<PvInteractionCenter.PvLordeRexCollectStatus> {
    // The state holds the module's default collect status until the flow's first emission.
    val flow = this.observeStatus()
    return flow.collectAsState(initial = PvInteractionCenter.collectDefault)
}
@Composable
fun PvLordeRex.episodeLikeStatusState(
    episodeIndex: Int
): State<PvInteractionCenter.PvLordeRexEpisodeLikeStatus> {
    val flow = this.observeEpisodeStatus(episodeIndex)
    return flow.collectAsState(initial = PvInteractionCenter.episodeLikeDefault)
}
/**
 * Each when has no else, which Kotlin accepts only because Status has exactly these two subtypes.
 * Adding a subtype requires updating anim, icon, count and status.
 */
private fun PvInteractionCenter.Status.anim(): Int {
    return when (this) {
        is PvInteractionCenter.PvLordeRexCollectStatus -> AnimationIds.collect
        is PvInteractionCenter.PvLordeRexEpisodeLikeStatus -> AnimationIds.like
    }
}
private fun PvInteractionCenter.Status.icon(): Int {
    return when (this) {
        is PvInteractionCenter.PvLordeRexCollectStatus -> if (status) DrawableRes2.collectSelected else DrawableRes2.collectUnselected
        is PvInteractionCenter.PvLordeRexEpisodeLikeStatus -> if (status) DrawableRes2.likeSelected else DrawableRes2.likeUnselected
    }
}
private fun PvInteractionCenter.Status.count(): Int {
    return when (this) {
        is PvInteractionCenter.PvLordeRexCollectStatus -> count
        is PvInteractionCenter.PvLordeRexEpisodeLikeStatus -> count
    }
}
private fun PvInteractionCenter.Status.status(): Boolean {
    return when (this) {
        is PvInteractionCenter.PvLordeRexCollectStatus -> status
        is PvInteractionCenter.PvLordeRexEpisodeLikeStatus -> status
    }
}
/**
 * Converts milliseconds to minutes and seconds, dropping partial seconds. Minutes are not capped
 * at 59: 59,999 ms gives "00:59" and 3,725,000 ms gives "62:05".
 */
fun formatDuration(value: Long): String {
    val totalSeconds = value / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return String.format("%02d:%02d", minutes, seconds)
}
/**
 * Nothing happens when there is no provider or the permission check fails. Otherwise playback
 * pauses now and resumes through resumePlayback when the provider's resume hook runs.
 */
private fun pauseForAction(player: PlayerControls) {
    val provider = NotifyProvider.obtain()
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
/**
 * Removes the engine's cached file stored under the given key, after logging the key.
 */
private fun clearItemCache(url: String) {
    PvLOG.logDebug("eva_player", "【clearItemCache】$url")
    TTVideoEngine.removeCacheFile(url, DataLoaderHelper.CacheFileType.Cache)
}
// Removes the cached video files of every definition of the episode, or of the episode itself
internal fun clearEpisodeCache(item: LordeRexEpisodeVodUI) {
    // The V2 key uses each entry's URL, codec and definition. The V1 key is used only when the
    // episode has no play URL list.
    if (!item.episode.playUrlList.isNullOrEmpty()) {
        item.episode.playUrlList?.forEach { info ->
            clearItemCache(
                CacheKeys.buildV2Key(info.playUrl, item.lordeRexId, item.episodeOrder, info.codec, info.definition)
            )
        }
    } else {
        clearItemCache(CacheKeys.buildV1Key(item.playUrl, item.lordeRexId, item.episodeOrder))
    }
}

/**
 * JvmName gives this overload a separate JVM name from the public PlayerView above. Here the
 * tracker is remembered once with a no-op seek callback and is not rebuilt when item changes,
 * while mediaSource is recomputed per item.
 */
@Composable
@JvmName("PlayerViewWithCallbacks")
internal fun PlayerView(
    tag: String,
    playerState: PlayerControls,
    item: LordeRexEpisodeVodUI,
    scrollState: Int,
    callbacks: PlayerEventCallbacks.() -> Unit,
    adaptAspect: Boolean,
    unlockConfig: LordeRexOption,
) {
    val eventSink = remember {
        PlaybackTracker(tag, playerState, item, unlockConfig) {}
    }
    val playerCallbacks = remember { PlayerEventCallbacks() }
    val coroutineScope = rememberCoroutineScope()
    val mediaSource = remember(item) { item.mediaSource }

    var firstFrameTimeState by remember { mutableLongStateOf(0L) }
    var audioStartTimeState by remember { mutableLongStateOf(0L) }
    var countdownCueState by remember { mutableStateOf(null as PvScreenTextCue?) }
    var countdownCuesState by remember { mutableStateOf(emptyList<PvScreenTextCue>()) }
    var collapseState by remember { mutableStateOf(false) }
    var bufferingState by remember { mutableStateOf(false) }
    var wasResumedState by remember { mutableStateOf(false) }
    var subtitleEnabledState by remember { mutableStateOf(false) }
    var subtitleTextState by remember { mutableStateOf("") }
    var aspectRatioState by remember { mutableStateOf(Rational.NaN) }
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // When any key changes, the old listener is removed in onDispose before the new one is added,
    // so only one is registered at a time. Each restart reapplies the caller's callbacks block to
    // the same remembered callbacks object.
    DisposableEffect(playerState, eventSink, callbacks, item, adaptAspect) {
        callbacks(playerCallbacks)

        // Every event reaches the tracker and onPrepared first, whatever its type. The two listed
        // codes are excluded only from the debug log.
        val playbackListener = Dispatcher.EventListener { event ->
            eventSink.onPlayerEvent(event)
            if (event.code() != 3012 && event.code() != 3009) {
                PvLOG.logDebug(
                    "eva_player",
                    "【$tag】【onEvent】【${item.lordeRex.seriesName} 第${item.episodeOrder}集】${event.javaClass.simpleName} ${event.code()}"
                )
            }
            playerCallbacks.onPrepared(event)

            when (event) {
                is InfoProgressUpdate -> {
                    playerState.setCurrentPosition(event.currentPosition)
                    playerState.setCurrentPosition(event.currentPosition)
                    playerState.setDuration(event.duration)
                    playerCallbacks.onPlaybackSpeedApplied(event)
                    // The cue lookup uses inclusive bounds: with a cue from 1000 to 3000 ms,
                    // position 2000 selects it and 3500 clears it.
                    if (countdownCuesState.isNotEmpty()) {
                        // Pick the cue whose time range contains the current position
                        countdownCueState = countdownCuesState.firstOrNull {
                            event.currentPosition >= it.startTime && event.currentPosition <= it.endTime
                        }
                    } else {
                        countdownCueState = null
                    }
                }
                is InfoBufferingUpdate -> {
                    playerState.setBufferedPercentage(event.percent)
                }
                is ActionSeekTo -> {
                    playerState.setCurrentPosition(event.to)
                }
                is ActionStart -> {
                    collapseState = false
                }
                is ActionStartPlayback -> {
                    collapseState = false
                    coroutineScope.launch {
                    }
                }
                is ActionPause -> {
                    coroutineScope.launch {
                    }
                }
                is ActionRelease -> {
                    coroutineScope.launch {
                    }
                }
                is ActionPrepare -> {
                    // Prepare turns buffering on. If start-when-prepared is then switched off
                    // while the player is still preparing, buffering is cleared again.
                    bufferingState = true
                }
                is ActionSetStartWhenPrepared -> {
                    if (!event.isStartWhenPrepared) {
                        val player = playerState.controller.player()
                        if (player != null && player.isPreparing) {
                            bufferingState = false
                        }
                    }
                }
                is InfoTrackInfoReady -> {
                    playerCallbacks.onTrackInfoReady(event)
                }
                is InfoTrackWillChange -> {
                    playerCallbacks.onTrackWillChange(event)
                }
                is InfoTrackChanged -> {
                    playerCallbacks.onTrackChanged(event)
                }
                is InfoSubtitleStateChanged -> {
                    subtitleEnabledState = event.enabled
                }
                is InfoSubtitleInfoReady -> {
                    playerCallbacks.onSubtitleInfoReady(event)
                }
                is InfoSubtitleWillChange -> {
                    playerCallbacks.onSubtitleWillChange(event)
                }
                is InfoSubtitleChanged -> {
                    playerCallbacks.onSubtitleChanged(event)
                }
                is InfoSubtitleTextUpdate -> {
                    playerCallbacks.onSubtitleTextUpdate(event)
                    subtitleTextState = event.subtitleText.text
                }
                is StatePreparing -> {
                    // Drops the progress recorded under the source's sync id, then clears the id
                    // on the source.
                    ProgressRecorder.removeProgress(mediaSource.syncProgressId)
                    mediaSource.syncProgressId = null
                }
                is StatePrepared -> {
                    bufferingState = false
                    wasResumedState = false
                }
                is InfoBufferingStart -> {
                    // Buffering before the first frame is ignored when playback was paused before starting
                    if (event.bufferingStage == 0 && playerState.controller.player()?.isStartWhenPrepared == false) {
                        PvLOG.logDebug("eva_player", "【$tag】播放前进入执行了暂停，忽略首帧前的缓冲状态")
                    } else {
                        bufferingState = true
                    }
                    playerCallbacks.onBufferingStart(event)
                }
                is InfoBufferingEnd -> {
                    bufferingState = false
                    wasResumedState = false
                    playerCallbacks.onBufferingEnd(event)
                }
                is StateBindPlayer -> {
                    // Syncs state with a player that may already be running. If it is playing and
                    // neither preparing nor buffering, the flags are cleared and, when adaptAspect
                    // is set and the ratio is still NaN, a ratio is taken from the first track or
                    // from the player. A preparing or buffering player shows buffering. The
                    // subtitle flag is copied only while the player is in a playback state.
                    playerCallbacks.onBindPlayer(event)
                    val player = event.player
                    if (!player.isPreparing && !player.isBuffering) {
                        if (player.isPlaying) {
                            bufferingState = false
                            wasResumedState = false
                            if (adaptAspect && aspectRatioState == Rational.NaN) {
                                val width = item.tracks.firstOrNull()?.videoWidth ?: player.videoWidth
                                val height = item.tracks.firstOrNull()?.videoHeight ?: player.videoHeight
                                aspectRatioState = Rational(width, height)
                            }
                        }
                    } else {
                        bufferingState = true
                    }
                    if (player.isInPlaybackState) {
                        subtitleEnabledState = player.isSubtitleEnabled
                    }
                }
                is StateStarted -> {
                    playerCallbacks.onStateStarted(event)
                    bufferingState = false
                    wasResumedState = false
                    val limitedTimeDiscountShowing = PvLimitedTimeDiscountDialogFragment.isShowing()
                    val cancelRenewalRetainShowing = PvCancelRenewalRetainDialogFragment.isShowing()
                    val activity = context.findActivity()
                    // Keep playing in PiP or in foreground unless an overlay or dialog is showing
                    if (activity != null && activity.isInPictureInPictureMode || lifecycle.isResumed()) {
                        val mainProvider = MainProvider.getInstance()
                        if (mainProvider?.isShowing() != true && !limitedTimeDiscountShowing && !cancelRenewalRetainShowing) {
                            return@EventListener
                        }
                    }
                    playerState.controller.pausePlayback()
                }
                is StatePaused -> {
                    collapseState = true
                    bufferingState = false
                }
                is StateCompleted -> {
                    playerCallbacks.onStateCompleted(event)
                }
                is StateChanged -> {
                    playerCallbacks.onStateChanged(event)
                }
                is InfoVideoRenderingStart -> {
                    // Uptime timestamps mark the first video frame and the start of audio
                    // rendering.
                    firstFrameTimeState = SystemClock.uptimeMillis()
                    playerCallbacks.onVideoRenderingStart(event)
                }
                is InfoAudioRenderingStart -> {
                    audioStartTimeState = SystemClock.uptimeMillis()
                }
                is InfoVideoSizeChanged -> {
                    // The ratio is taken from the size event only while it still equals
                    // Rational.NaN, so the first known size is kept.
                    if (adaptAspect && aspectRatioState == Rational.NaN) {
                        aspectRatioState = Rational(event.videoWidth, event.videoHeight)
                    }
                }
                is StateError -> {
                    // An error deletes the episode's cached files for every definition before the
                    // callback gets the tracker's consecutive error count.
                    PvLOG.logErrorWithThrowable("eva_player", "【$tag】【onStateErrorEvent】 ${event.code()}", event.e)
                    clearEpisodeCache(item)
                    playerCallbacks.onStateError(event, eventSink.consecutiveErrorCount)
                }
            }
        }
        playerState.controller.addPlaybackListener(playbackListener)
        onDispose {
            playerState.controller.removePlaybackListener(playbackListener)
        }
    }

    SideEffect {
    }
}
// Compact count text: millions as "M", thousands as "K", null when not positive
private fun Int.toCountText(): String? =
    if (this >= 1000000) decimalFormat.format(this.toFloat() / 1000000) + "M"
    else if (this > 1000) decimalFormat.format(this.toFloat() / 1000) + "K"
    else if (this > 0) this.toString()
    else null

// State reads and writes of PlayerView.
internal fun ignoreEvent(registry: PlayerEventRegistry) {}
/**
 * Each accessor reads or writes one holder's value. Reads during composition subscribe the
 * composable, while reads inside effects see the latest value at that moment.
 */
private fun isMuted(state: MutableState<Boolean>): Boolean = state.value
private fun isCollapsed(state: MutableState<Boolean>): Boolean = state.value
private fun readFeedFlag(state: MutableState<Boolean>): Boolean = state.value
private fun readFeedFlagValue(state: MutableState<Boolean>): Boolean = state.value
private fun readFeedVisible(state: MutableState<Boolean>): Boolean = state.value
private fun readFeedEnabled(state: MutableState<Boolean>): Boolean = state.value
private fun writeFeedFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun writeFeedVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * These read long holders through longValue, avoiding boxing.
 */
private fun readMaskOffset(state: androidx.compose.runtime.MutableLongState): Long = state.longValue
private fun readMaskDuration(state: androidx.compose.runtime.MutableLongState): Long = state.longValue
private fun getDurationState(state: androidx.compose.runtime.MutableLongState): Long = state.longValue
private fun setCurrentCue(state: MutableState<PvScreenTextCue?>, cue: PvScreenTextCue?) { state.value = cue }
private fun getAspectRatio(state: MutableState<Rational>): Rational = state.value
private fun getAspectRatio2(state: MutableState<Rational>): Rational = state.value
private fun readFeedTitle(state: MutableState<String>): String = state.value
private fun getCurrentCue(state: MutableState<PvScreenTextCue?>): PvScreenTextCue? = state.value
/**
 * This pair backs the width that updateWidthState writes and computeBarOffset reads.
 */
private fun writeWidthState(state: MutableFloatState, value: Float) { state.floatValue = value }
private fun readWidthState(state: MutableFloatState): Float = state.floatValue
private fun readBarHeight(state: State<Dp>): Dp = state.value
private fun readBarSize(state: State<Dp>): Dp = state.value
