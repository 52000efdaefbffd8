package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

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
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvScreenTextPosition
import kotlin.math.roundToInt
import app.player.compose.PlayerControls
import app.player.compose.ProgressSliderState
import app.countdown.ScreenTextCue
import app.theme.ThemeColors

@Composable
private fun EvaPlayerProgressBar(
    modifier: Modifier = Modifier,
    progressState: ProgressSliderState,
    label: String,
    position: Long,
    duration: Long,
    bufferPercent: Int,
    controls: PlayerControls,
) {
    // Holds the track's measured width in px, written by onSizeChanged below; it is 0 until the
    // first measure, so the sweep and dot sit at x = 0 until then.
    var heightPx by remember { mutableFloatStateOf(0f) }
    val seekMorphHeight = 12.dp
    val idleBarHeight = 2.dp

    var tgtBar = 8.dp
    var tgtDot = 4.dp

    // The bar is 8dp thick only while seeking and 2dp otherwise, whether buffering or not.
    if (progressState.isSeeking()) {
        tgtBar = 8.dp
    } else if (controls.isBuffering()) {
        tgtBar = idleBarHeight
    } else {
        tgtBar = idleBarHeight
    }

    // While buffering without seeking, tgtDot keeps its 4dp default, so the buffering dot stays
    // larger than the 2dp bar.
    if (progressState.isSeeking()) {
        tgtDot = seekMorphHeight
    } else if (!controls.isBuffering()) {
        tgtDot = idleBarHeight
    }

    val animSpec = spring<Dp>(
        dampingRatio = 0.75f,
        stiffness = 1500f
    )

    val currentBarHeight by animateDpAsState(targetValue = tgtBar, animationSpec = animSpec)
    val currentDotSize by animateDpAsState(targetValue = tgtDot, animationSpec = animSpec)

    val totalMs = duration
    val curMs = position

    // Zero or negative duration gives 0 instead of dividing by zero; for example, 30000 of 120000
    // ms gives 0.25.
    val fr = if (totalMs > 0) curMs.toFloat() / totalMs else 0f
    val drawProgress = if (progressState.isSeeking()) progressState.getProgress() else fr

    // This uses target sizes, not the animated ones. Seeking gives (8 - 12) / 2 = -2dp, and
    // buffering gives (2 - 4) / 2 = -1dp.
    val morphOff = if (progressState.isSeeking() || controls.isBuffering()) (tgtBar - tgtDot) / 2 else 0.dp

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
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

        if (controls.isBuffering() && !progressState.isSeeking()) {
            val bufferColor = Color.White
            // At 2% progress or less, the sweep spans the whole track. For example, a 1000px track
            // at 0.5 progress sweeps over 500px.
            val maxW = if (drawProgress > 0.02f) heightPx * drawProgress else heightPx

            val bufInf = rememberInfiniteTransition(label = "buffer-indeterminate")
            // Starting at -0.82 puts the 0.82-long segment's right end exactly at 0, so each cycle
            // enters from fully off the left edge.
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
                val segmentWidth = maxW * 0.82f
                // Both ends are clipped to [0, maxW]. For example, with maxW 500, bufOff 0.5 gives
                // 250 to 660, clipped to 250 to 500.
                val startX = (maxW * bufOff).coerceIn(0f, maxW)
                val endX = (maxW * bufOff + segmentWidth).coerceIn(0f, maxW)
                // When the segment lies wholly outside the track, both ends clip to the same value
                // and nothing is drawn.
                if (endX > startX) {
                    drawRoundRect(
                        color = bufferColor,
                        topLeft = Offset(startX, size.height - barHeightPx + morphOff.toPx()),
                        size = Size(endX - startX, barHeightPx),
                        cornerRadius = CornerRadius(barHeightPx / 2)
                    )
                }
            }

            Box(
                modifier = Modifier
                    .size(currentDotSize)
                    .align(Alignment.BottomStart)
                    .offset {
                        // Subtracting half the dot size centres the dot on the progress point.
                        IntOffset((drawProgress * heightPx - (currentDotSize / 2).toPx()).roundToInt(), 0)
                    }
                    .background(ThemeColors.current().primary(), CircleShape),
            )
        } else {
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

            Box(
                modifier = Modifier
                    .fillMaxWidth(drawProgress)
                    .offset(x = 0.dp, y = morphOff)
                    .height(currentBarHeight)
                    .align(Alignment.BottomStart)
                    .background(ThemeColors.current().primary(), RoundedCornerShape(currentBarHeight)),
            )
        }

        if (progressState.isSeeking()) {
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

@Composable
fun BoxScope.ScreenTextWatermarkLayer(
    showPlayerTransition: Boolean,
    bottomPadding: Dp,
    currentScreenTextCue: ScreenTextCue?,
) {
    // A null cue draws nothing.
    currentScreenTextCue?.let { cue ->
        ScreenTextWatermark(cue.position, bottomPadding, cue.mainText, cue.subText)
    }
}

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
    // Y is the top edge of the text, measured from the top. For example, maxHeight 2000, padding
    // 100px, inset 50 and textOffset 20 give 1870. toInt truncates.
    var offsetY = constraints.maxHeight - bottomPadding.toPx() - bottomInset + textOffset.toPx()

    // Positions other than the three below-subtitle ones fall back to start.
    val align = when (position) {
        PvScreenTextPosition.SUBTITLE_BELOW_START -> Alignment.Start
        PvScreenTextPosition.SUBTITLE_BELOW_CENTER -> Alignment.CenterHorizontally
        PvScreenTextPosition.SUBTITLE_BELOW_END -> Alignment.End
        else -> Alignment.Start
    }
    // Start and End follow layoutDirection, so Start is the right edge in RTL.
    val offsetX = align.align(placeable.width, constraints.maxWidth, layoutDirection)

    // The layout takes the full max constraints, so the child is placed against the whole area.
    layout(constraints.maxWidth, constraints.maxHeight) {
        placeable.place(offsetX, offsetY.toInt())
    }
}
