/*
 * Jetpack Compose pieces for the player screen. The player state is copied into PlayerControls
 * once, and playback events are then mapped onto the ProgressSliderState touching flag. The same
 * two state holders drive the progress bar, which morphs its track and thumb between idle,
 * buffering and seeking looks. The on-screen watermark text is placed by a PvScreenTextPosition:
 * either through a custom layout that measures from the bottom edge, or through BoxScope alignment
 * plus padding. bindPlaybackState must run inside a DisposableEffect so that its listener is
 * removed when the effect leaves.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bytedance.playerkit.player.event.ActionStart
import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvScreenTextPosition
import app.player.compose.PlayerControls
import app.player.compose.ProgressSliderState
import app.theme.AppTypography2
import app.theme.EvaFontFamilies
import app.theme.ThemeColors
import app.ui.EvaImageBig
import app.unlock.LordeRexEpisodeVodUI
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import app.countdown.PvScreenTextCue

/**
 * 回填当前播放状态并监听播放事件，离开时移除监听。
 */
internal fun DisposableEffectScope.bindPlaybackState(
    controls: PlayerControls,
    sliderState: ProgressSliderState
): DisposableEffectResult {
    // When no player is attached yet, the backfill is skipped, but the listener is still
    // registered so later events update the slider.
    val currentPlayer = controls.controller.player()
    if (currentPlayer != null) {
        // 回填：当前播放进度/总时长/缓冲进度
        controls.setCurrentPosition(currentPlayer.currentPosition)
        controls.setDuration(currentPlayer.duration)
        controls.setBufferedPercentage(currentPlayer.bufferedPercentage)
    }

    // A pause sets touching to true and a start or start action clears it. Every other event is
    // ignored, so touching keeps its last value between pauses and starts.
    val playbackListener = Dispatcher.EventListener { event ->
        when (event) {
            is StatePaused -> {
                sliderState.touching = true
            }
            is StateStarted -> {
                sliderState.touching = false
            }
            is ActionStart -> {
                sliderState.touching = false
            }
            else -> {
                // 不处理其他事件
            }
        }
    }
    // Registration happens on every entry into the effect. The onDispose below removes this same
    // listener instance, so a re-keyed effect does not leave an earlier listener attached.
    controls.controller.addPlaybackListener(playbackListener)

    return onDispose {
        controls.controller.removePlaybackListener(playbackListener)
    }
}

private fun forwardText(callback: (String) -> Unit, text: String) {
    callback(text)
}

/**
 * 通知进度回调后，按进度比例跳转；已完成或暂停时先恢复播放。
 */
internal fun seekToFraction(onSeek: (Float) -> Unit, playerControls: PlayerControls, fraction: Float) {
    // The callback runs before any player check, so it fires even when there is no player or the
    // player is not in a playback state.
    onSeek(fraction)
    val player = playerControls.controller.player()
    if (player != null && player.isInPlaybackState()) {
        // Playback is resumed before seeking, so a seek on a finished or paused video also
        // continues playing.
        if (player.isCompleted() || player.isPaused()) {
            playerControls.controller.startPlayback()
        }
        // The target uses the duration held by PlayerControls, not the player's own duration,
        // truncated to milliseconds. For example, a duration of 60000 and a fraction of 0.25 seek
        // to 15000.
        player.seekTo((playerControls.duration * fraction).toLong())
    }
}

/**
 * 剧集封面图片
 * 剧集封面为空时使用短剧封面
 */
@Composable
fun EpisodesCover(
    item: LordeRexEpisodeVodUI,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    val episodeCover = item.episode.cover
    // A null episode cover falls back to the series cover. fillMaxSize is chained after the
    // caller's modifier, so callers cannot shrink the image through it.
    EvaImageBig(
        episodeCover ?: item.lordeRex.cover,
        modifier.fillMaxSize(),
        contentScale
    )
}

/**
 * 播放器屏幕文案水印：主文案与副文案两行，按 [position] 决定锚点与对齐方式。
 *
 * @param position 锚点位置。
 * @param bottomMarginBiasDp 字幕相关锚点的额外偏移（dp）。
 * @param mainText 主文案。
 * @param subText 副文案。
 */
@Composable
fun BoxScope.ScreenTextWatermark(
    position: PvScreenTextPosition,
    bottomMarginBiasDp: Float,
    mainText: String,
    subText: String
) {
    // topGap applies below the status bar for TOP positions, subtitleAboveGap is added to the bias
    // for SUBTITLE_ABOVE positions, and edgeGap is the side inset for SUBTITLE_BELOW start and
    // end.
    val topGap = 88.dp
    val subtitleAboveGap = 90.dp
    val edgeGap = 16.dp

    // This is the shared base for every position: 24dp start and 60dp end padding, 90% of the
    // width, and navigation bar inset padding.
    val shadowTransform = Modifier
        .padding(
            start = 24.dp,
            end = 60.dp
        )
        .fillMaxWidth(0.9f)
        .windowInsetsPadding(NavigationBarDefaults.windowInsets)
    // The direction is read during composition and captured by the layout lambda below, which
    // mirrors x by hand because place does not mirror.
    val layoutDirection = LocalLayoutDirection.current

    val baseTransform = when (position) {
        PvScreenTextPosition.SUBTITLE_BELOW_START,
        PvScreenTextPosition.SUBTITLE_BELOW_CENTER,
        PvScreenTextPosition.SUBTITLE_BELOW_END -> {
            // 字幕下方：自定义 Layout 摆放
            Modifier
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
                    // Both gaps are converted with the layout's density. The bias arrives as a raw
                    // dp float.
                    val edgeGapPx = edgeGap.roundToPx()
                    val bottomMarginPx = bottomMarginBiasDp.dp.roundToPx()
                    // Example with maxWidth 1080, text width 600 and edgeGap 48px: START gives 48,
                    // END gives 1080 - 600 - 48 = 432, and CENTER gives (1080 - 600) / 2 = 240.
                    val alignedX = when (position) {
                        PvScreenTextPosition.SUBTITLE_BELOW_START -> edgeGapPx
                        PvScreenTextPosition.SUBTITLE_BELOW_END -> constraints.maxWidth - placeable.width - edgeGapPx
                        else -> (constraints.maxWidth - placeable.width) / 2
                    }
                    // In Rtl the left-to-right x is mirrored, so START at 48 becomes 1080 - 600 -
                    // 48 = 432. CENTER stays the same.
                    val xOfControlsPx = if (layoutDirection == LayoutDirection.Rtl) {
                        constraints.maxWidth - placeable.width - alignedX
                    } else {
                        alignedX
                    }
                    // Bottom-anchored: the bias and the navigation bar inset lift the text above
                    // the bottom edge; the inset comes from the padding in the chained modifier, so
                    // it is already part of the measured height. Example: maxHeight 2000, height
                    // 200 (inset included), bias 50 gives y = 1750.
                    val yOfControlsPx = constraints.maxHeight - placeable.height - bottomMarginPx
                    // The layout reports the full incoming size so the text can be placed anywhere
                    // in it. This relies on bounded max constraints.
                    layout(constraints.maxWidth, constraints.maxHeight) {
                        placeable.place(xOfControlsPx, yOfControlsPx)
                    }
                }
                .then(shadowTransform)
        }

        else -> {
            // Each remaining position maps to a Box alignment. TOP positions anchor to the top and
            // SUBTITLE_ABOVE positions to the bottom.
            var alignedTransform = shadowTransform.align(
                when (position) {
                    PvScreenTextPosition.TOP_START -> Alignment.TopStart
                    PvScreenTextPosition.TOP_CENTER -> Alignment.TopCenter
                    PvScreenTextPosition.TOP_END -> Alignment.TopEnd
                    PvScreenTextPosition.SUBTITLE_ABOVE_START -> Alignment.BottomStart
                    PvScreenTextPosition.SUBTITLE_ABOVE_CENTER -> Alignment.BottomCenter
                    PvScreenTextPosition.SUBTITLE_ABOVE_END -> Alignment.BottomEnd
                    else -> Alignment.Center
                }
            )
            if (position == PvScreenTextPosition.TOP_START ||
                position == PvScreenTextPosition.TOP_CENTER ||
                position == PvScreenTextPosition.TOP_END
            ) {
                // The status bar inset is applied before the fixed 88dp, so the gap is measured
                // from below the status bar.
                alignedTransform = alignedTransform
                    .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
                    .padding(top = topGap)
            } else if (position == PvScreenTextPosition.SUBTITLE_ABOVE_START ||
                position == PvScreenTextPosition.SUBTITLE_ABOVE_CENTER ||
                position == PvScreenTextPosition.SUBTITLE_ABOVE_END
            ) {
                // The bias raises the text further above the bottom edge. For example, a bias of
                // 50 gives 140dp of bottom padding.
                alignedTransform = alignedTransform.padding(bottom = subtitleAboveGap + bottomMarginBiasDp.dp)
            }
            alignedTransform
        }
    }

    val modifier = baseTransform

    // This when has no else branch, so any new PvScreenTextPosition value needs a branch here for
    // the code to compile.
    val mainTextAlign = when (position) {
        PvScreenTextPosition.TOP_START,
        PvScreenTextPosition.SUBTITLE_BELOW_START,
        PvScreenTextPosition.SUBTITLE_ABOVE_START -> TextAlign.Start
        PvScreenTextPosition.TOP_CENTER,
        PvScreenTextPosition.SUBTITLE_BELOW_CENTER,
        PvScreenTextPosition.SUBTITLE_ABOVE_CENTER -> TextAlign.Center
        PvScreenTextPosition.TOP_END,
        PvScreenTextPosition.SUBTITLE_BELOW_END,
        PvScreenTextPosition.SUBTITLE_ABOVE_END -> TextAlign.End
    }

    val playTextFont = EvaFontFamilies.bold()
    val subTextFont = EvaFontFamilies.normal()

    // 根据对齐方式决定 Column 的水平对齐方式
    val columnAlignment = when (mainTextAlign) {
        TextAlign.Start -> Alignment.Start
        TextAlign.End -> Alignment.End
        else -> Alignment.CenterHorizontally
    }

    Column(
        modifier = modifier,
        horizontalAlignment = columnAlignment
    ) {
        // The main line is 24sp with a 28sp line height, because 24 * 1.2 = 28.8 truncates to 28,
        // and it is capped at three lines.
        Text(
            text = mainText,
            textAlign = mainTextAlign,
            maxLines = 3,
            style = AppTypography2.current.title1
                .copy(
                    fontSize = 24.sp,
                    color = ThemeColors.current.textMain,
                    lineHeight = (24 * 1.2f).toInt().sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = playTextFont
                )
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The sub line reuses the main alignment, so both lines share one edge or the center.
        Text(
            text = subText,
            textAlign = mainTextAlign,
            maxLines = 3,
            style = AppTypography2.current.title1
                .copy(
                    fontSize = 14.sp,
                    color = ThemeColors.current.textMain,
                    lineHeight = 17.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = subTextFont
                )
        )
    }
}

/**
 * Draws a thin progress track. While seeking, it shows a tall bar with a round thumb at the drag
 * position. While buffering, it shows a white segment sweeping across the played part. Otherwise,
 * it shows the buffered and played fills.
 */
@Composable
internal fun EvaPlayerProgressBar(
    modifier: Modifier = Modifier,
    progressState: ProgressSliderState,
    label: String,
    position: Long,
    duration: Long,
    bufferPercent: Int,
    controls: PlayerControls,
) {
    // Holds the track's measured width in pixels, written by onSizeChanged below. It stays 0 until
    // the first measure, so the dot starts at minus half its own size.
    var heightPx by remember { mutableFloatStateOf(0f) }
    val seekMorphHeight = 12.dp
    val idleBarHeight = 2.dp

    var tgtBar = 8.dp
    var tgtDot = 4.dp

    // The bar target is 8dp while seeking and 2dp in every other case.
    if (progressState.isSeeking) {
        tgtBar = 8.dp
    } else if (controls.isBuffering) {
        tgtBar = idleBarHeight
    } else {
        tgtBar = idleBarHeight
    }

    // The dot targets 12dp while seeking and 2dp when idle. While buffering without seeking it
    // keeps the initial 4dp.
    if (progressState.isSeeking) {
        tgtDot = seekMorphHeight
    } else if (!controls.isBuffering) {
        tgtDot = idleBarHeight
    }

    // One spring drives both the bar and the dot, so their heights settle together.
    val animSpec = spring<Dp>(
        dampingRatio = 0.75f,
        stiffness = 1500f
    )

    val currentBarHeight by animateDpAsState(targetValue = tgtBar, animationSpec = animSpec)
    val currentDotSize by animateDpAsState(targetValue = tgtDot, animationSpec = animSpec)

    val totalMs = duration
    val curMs = position

    // Example: a position of 30000 with a duration of 120000 gives 0.25. A zero or negative
    // duration gives 0, so nothing is divided by zero.
    val fr = if (totalMs > 0) curMs.toFloat() / totalMs else 0f
    // During a drag, the slider's own progress wins over the player position, so the fill follows
    // the finger.
    val drawProgress = if (progressState.isSeeking) progressState.progress else fr

    // The offset uses the targets, not the animated heights. Seeking gives (8 - 12) / 2 = -2dp,
    // and buffering without seeking gives (2 - 4) / 2 = -1dp, both shifting the bars up.
    val morphOff = if (progressState.isSeeking || controls.isBuffering) (tgtBar - tgtDot) / 2 else 0.dp

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // This background track spans the full width at 15% alpha and is the only element that
        // reports its width into heightPx.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset(x = 0.dp, y = morphOff)
                .height(currentBarHeight)
                .align(Alignment.BottomStart)
                .background(
                    ThemeColors.current().primary().copy(alpha = 0.15f),
                    RoundedCornerShape(currentBarHeight)
                )
                .onSizeChanged { heightPx = it.width.toFloat() },
        )

        // The buffering look replaces both fills. It applies only when no drag is in progress, and
        // a drag takes precedence.
        if (controls.isBuffering && !progressState.isSeeking) {
            val bufferColor = Color.White
            // Past 2% progress the sweep is confined to the played width, otherwise it spans the
            // whole track. For example, a track of 1000px at 0.5 gives 500.
            val maxW = if (drawProgress > 0.02f) heightPx * drawProgress else heightPx

            val bufInf = rememberInfiniteTransition(label = "buffer-indeterminate")
            // Each loop moves the offset linearly from -0.82 to about 1.82 of maxW in 800ms, then
            // restarts.
            val bufOff by bufInf.animateFloat(
                initialValue = -0.82f,
                targetValue = 1.8199999f,
                animationSpec = infiniteRepeatable(
                    animation = tween(800, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "buffer-x-fraction"
            )

            Canvas(modifier = Modifier.fillMaxSize()) {
                // A segment 0.82 of the played width long sweeps across the bar
                val barHeightPx = currentBarHeight.toPx()
                // Example with maxW 500 and bufOff -0.5: the segment is 410 wide, start clamps
                // from -250 to 0, and end is -250 + 410 = 160, so the drawn span is 0..160.
                val segmentWidth = maxW * 0.82f
                val startX = (maxW * bufOff).coerceIn(0f, maxW)
                val endX = (maxW * bufOff + segmentWidth).coerceIn(0f, maxW)
                // Once bufOff reaches 1, or a clamped end does not exceed the clamped start, both
                // ends collapse and that frame draws nothing.
                if (endX > startX) {
                    drawRoundRect(
                        color = bufferColor,
                        topLeft = Offset(startX, size.height - barHeightPx + morphOff.toPx()),
                        size = Size(endX - startX, barHeightPx),
                        cornerRadius = CornerRadius(barHeightPx / 2)
                    )
                }
            }

            // The dot is centered on the played position by subtracting half its animated size.
            Box(
                modifier = Modifier
                    .size(currentDotSize)
                    .align(Alignment.BottomStart)
                    .offset {
                        IntOffset((drawProgress * heightPx - (currentDotSize / 2).toPx()).roundToInt(), 0)
                    }
                    .background(ThemeColors.current().primary(), CircleShape),
            )
        } else {
            // The buffered fill takes its width fraction from the percentage. For example, 40
            // gives 40% of the width, drawn at 35% alpha under the played fill.
            Box(
                modifier = Modifier
                    .fillMaxWidth(bufferPercent / 100f)
                    .offset(x = 0.dp, y = morphOff)
                    .height(currentBarHeight)
                    .align(Alignment.BottomStart)
                    .background(
                        ThemeColors.current().primary().copy(alpha = 0.35f),
                        RoundedCornerShape(currentBarHeight)
                    ),
            )

            // The played fill is drawn last in this branch, so it covers the buffered fill where
            // they overlap.
            Box(
                modifier = Modifier
                    .fillMaxWidth(drawProgress)
                    .offset(x = 0.dp, y = morphOff)
                    .height(currentBarHeight)
                    .align(Alignment.BottomStart)
                    .background(ThemeColors.current().primary(), RoundedCornerShape(currentBarHeight)),
            )
        }

        // The seeking thumb is drawn above the bars and lifted by a quarter of its size. For
        // example, 12dp lifts it by 3dp.
        if (progressState.isSeeking) {
            Box(
                modifier = Modifier
                    .offset {
                        IntOffset(
                            (drawProgress * heightPx - (currentDotSize / 2).toPx()).roundToInt(),
                            -(currentDotSize / 4).toPx().roundToInt()
                        )
                    }
                    .align(Alignment.BottomStart)
                    .size(currentDotSize)
                    .background(ThemeColors.current().primary(), CircleShape),
            )
        }
    }
}
/**
 * Draws nothing when there is no cue. Otherwise it forwards the cue's position and texts, with the
 * dp value of bottomPadding as the subtitle bias.
 */
@Composable
fun BoxScope.ScreenTextWatermarkLayer(
    showPlayerTransition: Boolean,
    bottomPadding: Dp,
    currentScreenTextCue: PvScreenTextCue?,
) {
    currentScreenTextCue?.let { cue ->
        ScreenTextWatermark(cue.position, bottomPadding.value, cue.mainText, cue.subText)
    }
}
/**
 * Places the text with its top at maxHeight minus bottomPadding and the bottom inset, plus
 * textOffset. For example, 2000 - 100 - 60 + 20 gives 1860 in pixels.
 */
private fun Modifier.screenTextWatermarkLayout(
    insets: WindowInsets,
    density: Density,
    bottomPadding: Dp,
    textOffset: Dp,
    position: PvScreenTextPosition,
    layoutDirection: LayoutDirection,
): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val bottomInset = insets.getBottom(density)
    var offsetY = constraints.maxHeight - bottomPadding.toPx() - bottomInset + textOffset.toPx()

    // Only the three SUBTITLE_BELOW positions choose a distinct alignment. Every other position
    // falls back to Start.
    val align = when (position) {
        PvScreenTextPosition.SUBTITLE_BELOW_START -> Alignment.Start
        PvScreenTextPosition.SUBTITLE_BELOW_CENTER -> Alignment.CenterHorizontally
        PvScreenTextPosition.SUBTITLE_BELOW_END -> Alignment.End
        else -> Alignment.Start
    }
    // Alignment.Horizontal.align already mirrors for Rtl, so no manual flip is needed here.
    val offsetX = align.align(placeable.width, constraints.maxWidth, layoutDirection)

    layout(constraints.maxWidth, constraints.maxHeight) {
        // The fractional y is truncated toward zero when it is placed.
        placeable.place(offsetX, offsetY.toInt())
    }
}
